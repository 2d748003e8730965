/*
 * Shows a user's avatar album as a gallery strip of entries with a large preview of the selected
 * one. When the album belongs to the signed-in user, it also offers buttons to make an entry the
 * avatar or delete it. The album list is fetched on create through the inherited network object,
 * and the layout is only set once that reply arrives. Selecting an entry asks ImageManager for its
 * full image, which comes back through OnImageFinish, while loadingUrl marks the one image still
 * wanted. Setting and deleting use their own NetWork objects and listeners, and both update the
 * shared avatar URL in SysConfig.myInfo.
 */
package cn.e9;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.e9.common.AlbumAdapter;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.model.AlbumItem;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.util.E9Util;
import cn.e9.util.ImageFinishListener;
import cn.e9.util.ImageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarAlbumActivity extends BaseActivity implements View.OnClickListener,ImageFinishListener,AdapterView.OnItemSelectedListener{
    
    Gallery gallery;
    ImageView img;
    AlbumAdapter albumAdapter;
    Button btnDelete;
    Button btnAvatar;
    
    /**
     * URL of the image the preview is waiting for; results for any other URL are recycled in
     * OnImageFinish.
     */
    String loadingUrl;
    
    /**
     * Gallery index treated as the current avatar, or -1 when the user has no avatar URL. Delete
     * uses it to decide whether the avatar itself was removed.
     */
    int currentPos;
    /**
     * Bitmap now shown in the preview, kept so it can be recycled when it is replaced or when the
     * activity is destroyed.
     */
    Bitmap avatarBmp;
    /**
     * Owner of the album being viewed, read from the intent. It is compared with the signed-in
     * user id to decide whether the edit buttons are shown.
     */
    String id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            id = this.getIntent().getExtras().getString(IntentKeys.ID);
        }catch(NullPointerException e) {}
        // Without an id there is nothing to request, so the activity closes before any layout or
        // request is set up.
        if( id == null || id.length() == 0) {
            E9Util.toastSomething(this, getString(R.string.params_error));
            finish();
            return;
        }
        albumAdapter = new AlbumAdapter(this);
        network.startNetWork(HostUrlConfig.getBrowseHeadImgAlbumUrl(id), null);
    }
    
    /**
     * Overrides the base hook with nothing, so a failed album request shows no retry toast and the
     * activity stays without a layout.
     */
    @Override
    public void OnNetRetry(String url) {
    }

    @Override
    public void OnNetSuccess(String url, String resultContent) throws JSONException {
        // The layout is set in this method rather than in onCreate, so gallery, img and the
        // buttons are null until the album reply has been parsed.
        albumAdapter.parse(resultContent);
        if( albumAdapter.getCount() == 0 ) {
            E9Util.toastSomething(this, getString(R.string.no_avatar));
            finish();
        } else {
            // A non-empty avatar URL makes position 0 the current avatar. With no URL, -1 matches
            // no gallery position.
            if( SysConfig.myInfo.headImgUrl == null|| SysConfig.myInfo.headImgUrl.length() == 0) {
                currentPos = -1;
            }else 
                currentPos = 0;
            
            setContentView(R.layout.album);
            
            img = (ImageView)findViewById(R.id.img_album);
            gallery = (Gallery)findViewById(R.id.gallery_album);
            gallery.setAdapter(albumAdapter);
            gallery.setOnItemSelectedListener(this);
            gallery.setSelection(0);
            
            // Other users' albums hide the whole button container, leaving btnDelete and btnAvatar
            // null.
            if( !id.equals(SysConfig.getUserId())) {
                findViewById(R.id.album_btn_container).setVisibility(View.GONE);
            }else {
                btnDelete = (Button)findViewById(R.id.btn_album_delete);
                btnDelete.setOnClickListener(this);
                btnAvatar = (Button)findViewById(R.id.btn_album_avatar);
                btnAvatar.setOnClickListener(this);
            } 
       }
    }

    @Override
    public void onClick(View v) {
        // Item and position are captured as finals here, so the network callbacks below act on the
        // entry selected at click time even if the selection changes before the reply.
        final AlbumItem item = (AlbumItem)gallery.getSelectedItem();
        final int pos =  gallery.getSelectedItemPosition();
        
        if(item != null ) {
            switch(v.getId()) {
            case R.id.btn_album_avatar:{ 
                // A separate NetWork with its own listener keeps this reply away from
                // BaseActivity.OnNetFinish, which would otherwise route it to this activity's
                // OnNetSuccess and parse it as an album.
                NetWork network = new NetWork(this);
                network.setListener(new NetWorkListener() {

                    @Override
                    public void OnNetFinish(int errCode, Object param) {
                        dismmisDialog();
                        try {
                            NetworkObj obj = (NetworkObj)param;
                            // 0: success, 3: cancelled, anything else: failed
                            if (errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE) {
                                 String jsonResult = HttpUtil.convertByteToString(obj.getData());
                                 NetworkResult result = HttpUtil.processToNetworkResutlt(jsonResult);
                                 if(result.getResultCode() == RespCodes.ACTION_SUCCESS){
                                     E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.set_avatar_suc));
                                     
                                   // The thumbnail URL is stored first and then replaced by
                                   // headImgUrl from the reply. If reading that JSON throws, the
                                   // catch shows the error toast and the thumbnail URL stays.
                                   SysConfig.myInfo.headImgUrl = item.headImgTnUrl;
                                     
                                     currentPos = pos;
                                     
                                     String url = new JSONObject(result.getResultContent()).getString("headImgUrl");
                                     SysConfig.myInfo.headImgUrl = url;
                                    
                                 }else {
                                     E9Util.promptNetworkResponseCode(result, AvatarAlbumActivity.this);
                                 }
                            } else if (errCode != NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL) {
                                 E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.retry));
                            }
                        }
                        catch(Exception e) { 
                            e.printStackTrace();
                            E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.error));
                        } 
                    }

                    @Override
                    public void OnNetStart(int errCode, Object param) {
                        showDialog(0);
                    }
                });
                network.startNetWork(HostUrlConfig.getSetAHeadImgUrl(item.imgId), null);
                }break;
            case R.id.btn_album_delete:
                // The delete request is only sent after the user confirms in the dialog.
                E9Util.promptConfirmDialog(this, "", getString(R.string.delete_avatar_prompt), new android.content.DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetWork network = new NetWork(AvatarAlbumActivity.this);
                        network.setListener(new NetWorkListener() {

                            @Override
                            public void OnNetFinish(int errCode, Object param) {
                                dismmisDialog();
                                try {
                                    NetworkObj obj = (NetworkObj)param;
                                    // 0: success, 3: cancelled, anything else: failed
                                    if (errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE) {
                                         String jsonResult = HttpUtil.convertByteToString(obj.getData());
                                         NetworkResult result = HttpUtil.processToNetworkResutlt(jsonResult);
                                         
                                         int res = result.getResultCode();
                                         if(res == RespCodes.ACTION_SUCCESS ){
                                             E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.delete_suc));
                                             
                                             // Keeps currentPos pointing at the same entry after
                                             // removal. Example: with the avatar at 3, deleting
                                             // position 1 moves it to 2, deleting position 3
                                             // clears the stored avatar URL, and deleting 5 leaves
                                             // it at 3.
                                             if( pos == currentPos){
                                                 SysConfig.myInfo.headImgUrl = "";
                                             }else if( pos < currentPos){
                                                 currentPos--;
                                             }
                                             
                                             albumAdapter.removeItem(pos);
                                             if( albumAdapter.getCount() > 0 ) {
                                                 int i = 0;
                                                 // Selects the entry that slid into the deleted slot,
                                                 // or the new last one when the last entry was
                                                 // removed. Example: with 4 entries, deleting
                                                 // position 3 leaves 3 and selects position 2.
                                                 if( pos >= albumAdapter.getCount() ){
                                                      i = albumAdapter.getCount() - 1;
                                                 }else {
                                                     i = pos;
                                                 }
                                                 
                                                 gallery.setSelection(i);
                                                 // Called directly so the preview reloads for the
                                                 // newly selected entry without depending on the
                                                 // gallery firing its listener.
                                                 AvatarAlbumActivity.this.onItemSelected(gallery, gallery.getChildAt(i), i, i);
                                             }else {
                                                 // With the album empty, a back key is passed to
                                                 // onKeyDown; since it is not the search key, it goes
                                                 // on to the platform's key handling.
                                                 AvatarAlbumActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                             }
                                             
                                         }else {
                                             E9Util.promptNetworkResponseCode(result, AvatarAlbumActivity.this);
                                         }
                                    } else if (errCode != NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL) {
                                         E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.retry));
                                    }
                                } catch(Exception e) { 
                                    e.printStackTrace();
                                    E9Util.toastSomething(AvatarAlbumActivity.this, getString(R.string.error));
                                } 
                            }

                            @Override
                            public void OnNetStart(int errCode, Object param) {
                                showDialog(0);
                            }
                        });
                        network.startNetWork(HostUrlConfig.getDeleteAHeadImgUrl(item.imgId), null);
                    }
                });
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Emptying loadingUrl makes any image with a non-empty URL that arrives after destroy fail
        // the check in OnImageFinish, so it is recycled instead of shown.
        loadingUrl = "";
        if( albumAdapter != null )
            albumAdapter.clean();
        if( img != null ) 
            img.setImageDrawable(null);
        if( avatarBmp != null && !avatarBmp.isRecycled()) {
            avatarBmp.recycle();
            avatarBmp = null;
        }
    }
    
    @Override
    public synchronized void OnImageFinish(Bitmap bmp, String url) {
        
        if( bmp != null ) {
            if( !loadingUrl.equals(url) ) {
                bmp.recycle();
                return;
            }
            
            img.setImageBitmap(bmp);

           // The old bitmap is recycled only after the view holds the new one, and not when the
           // same bitmap arrives again.
           if( avatarBmp != null && !avatarBmp.isRecycled() && avatarBmp != bmp) {
               avatarBmp.recycle();
               avatarBmp = null;
           }
           avatarBmp = bmp;
        }
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AlbumItem item = (AlbumItem)albumAdapter.getItem(position);
        if( null != item ) {
            if( item.headImgUrl != null && item.headImgUrl.length() > 0) {
                loadingUrl = item.headImgUrl;
                img.setImageResource(R.drawable.loading);
                ImageManager.getImgManager(this).GetBitmap(this, item.headImgUrl);
            }else {
                img.setImageResource(R.drawable.no_photo);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        if( albumAdapter.getCount() > 0 ) {
            gallery.setSelection(0);
        }
    }
}
