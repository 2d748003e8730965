/*
 * Base for the app's screens. It sets up one NetWork whose callbacks come back to this activity
 * and turns each finish result into the OnNetSuccess, OnNetFailed or OnNetRetry hooks for
 * subclasses. It also shows a progress dialog while a request runs. Each setContentView wires the
 * shared bottom bar's back, more and middle buttons when the layout contains them. Lifecycle
 * methods report to the MobclickAgent analytics and drop the running request when the activity
 * finishes.
 */
package cn.e9;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import cn.e9.common.MenuToolbar;
import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.SysConfig;
import cn.e9.constant.PreferencesConstant;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.util.E9Util;

import com.mobclick.android.MobclickAgent;

import org.json.JSONException;

public class BaseActivity extends Activity implements NetWorkListener {

    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_PROGRESS_NOT_CANCELABLE = 1;
    
    NetWork network = null;
    ImageButton btnBack;
    ImageButton btnMenu;
    MenuToolbar menus;
    protected Button btnFunction;
    
    /**
     * When false, the next OnNetStart skips the progress dialog and sets this back to true, so it
     * suppresses the dialog for one request only.
     */
    boolean showProgressDlg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set, so it comes before
        // subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        network = new NetWork(this);
        network.setListener(BaseActivity.this);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        
        btnBack = (ImageButton)findViewById(R.id.btn_bottom_back);
        if( btnBack != null ) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // Instrumentation's synchronous key injection may not run on the main thread,
                    // so a back key press is simulated on a new thread and reaches the usual back
                    // handling.
                    Thread t = new Thread(){
                        public void run(){
                            Instrumentation db = new Instrumentation();
                            db.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                     };
                    
                 t.start();   
                }
            });
        }
        
        menus = (MenuToolbar)findViewById(R.id.container_more_buttons);
        btnMenu = (ImageButton)findViewById(R.id.btn_bottom_more);
        if( btnMenu != null )  {
            if( menus != null ) {
                // Without the toolbar the more button has nothing to open, so it is hidden but
                // keeps its space in the bar.
                menus.setController(btnMenu);
            }else {
                btnMenu.setVisibility(View.INVISIBLE);
            }
        }
        
        // Null when the layout has no middle button; subclasses that set a listener on it rely on
        // their layout providing one.
        btnFunction = (Button)findViewById(R.id.btn_bottom_middle);
    }

    /***
     * 隐藏bottomBar
     */
    protected void hideBottomBar(){
        View view = findViewById(R.id.bottom_bar);
        if( view != null ) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops the request only when the activity is finishing, so a result is not delivered to a
        // closing screen. A plain pause keeps the request running.
        if( isFinishing() ) {
        	//放弃当前网络
        	network.stopNetWork();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void OnNetSuccess(String url,String resultContent) throws JSONException{
        
    }
    
    public void OnNetRetry(String url){
        
    }
    
    public void OnNetFailed(String url) {
        
    }
    
    /**
     * Wrapped because dismissDialog throws when the dialog with that id was never shown.
     */
    public void dismmisDialog() {
        try {
           dismissDialog(DIALOG_PROGRESS);
        }
        catch(Exception e) {
        }
    }
    
    @Override
    public void OnNetFinish(int errCode, Object param) {
        dismmisDialog();
        try {
           NetworkObj obj = (NetworkObj)param;
           // 0: success, 3: cancelled, anything else: failed
           if (errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE) {
                String jsonResult = HttpUtil.convertByteToString(obj.getData());
                NetworkResult result = HttpUtil.processToNetworkResutlt(jsonResult);
                if(result.getResultCode() == RespCodes.ACTION_SUCCESS) {
                    OnNetSuccess(obj.getUrl(),result.getResultContent());
                }
                else {
                    OnNetFailed(obj.getUrl());
                    E9Util.promptNetworkResponseCode(result,this);
                }
           } else if (errCode != NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL) {
                OnNetRetry(obj.getUrl());
           }
        }
        catch(Exception e) { 
            e.printStackTrace();
            E9Util.toastSomething(this, getString(R.string.error));
        } 
    }

    @Override
    public void OnNetStart(int errCode, Object param) {
        
        // A user id ending in "0", such as the default "0", is reloaded from the preferences
        // before the request when the session is not anonymous, again with "0" as the default.
        if( SysConfig.getUserId().endsWith("0") && !SysConfig.anonymous) {
            E9Util.init(getApplicationContext());
            MyPreferenceSettings mySetting = MyPreferenceSettings.getPreferenceSettings(this);
            SysConfig.setUserId(mySetting.getSettings().getString(PreferencesConstant.USER_ID, "0"));
        }
        
        if( showProgressDlg ) {
            // If showDialog throws, the exception is ignored and the request still goes ahead.
            try {
                showDialog(DIALOG_PROGRESS);
            }
            catch(Exception e) {}
        }
        else {
           showProgressDlg = true; 
        }
        
    }
    
    protected void createNetwork() {
        // Stops the old request first, so its callbacks do not overlap those of the new NetWork.
        stopNetwork();
        network = new NetWork(this);
        network.setListener(this);
    }

    protected void stopNetwork() {
        if( network != null ) {
            network.stopNetWork();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        switch(id) {
        case DIALOG_PROGRESS:
             dialog = new ProgressDialog(this);
             dialog.setMessage(getString(R.string.request_please_wait));
             dialog.setIndeterminate(true);
             dialog.setCancelable(true);
             
             // Cancelling the dialog, for example with the back key, stops the running request.
             dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface arg0) {
                    stopNetwork();
                }
             });
             return dialog;
        case DIALOG_PROGRESS_NOT_CANCELABLE:
        	dialog = new ProgressDialog(this);
        	dialog.setMessage(getString(R.string.request_please_wait));
        	dialog.setIndeterminate(true);
        	dialog.setCancelable(false);
        	return dialog;

        }
      
        return null;
    }

    void refresh(){
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_SEARCH ) {
            Intent i = new Intent();
            i.setClass(this, SearchActivity.class);
            startActivity(i);
            
            return true;
        }
        else 
            return super.onKeyDown(keyCode, event);
    }

    
}
