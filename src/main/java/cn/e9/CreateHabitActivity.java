/*
 * Lets the user create a new habit or edit an existing one, with a title, a description and an
 * optional photo that is uploaded as a JPEG form part. onCreate picks the mode from the launch
 * extras. It wires the image button to a chooser of gallery, camera and, once a bitmap is shown,
 * delete, and wires the save button to validation and the network request. Gallery and camera
 * results come back through onActivityResult and pass through the shared edit-photo dialog into
 * bmpHabit and bmpName, which save reads later. The server reply arrives in OnNetSuccess, which
 * either opens the detail screen or returns the edited values to the caller, and then closes this
 * screen.
 */
package cn.e9;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.http.FormFile;
import cn.e9.util.E9Util;
import cn.e9.util.ImageFinishListener;
import cn.e9.util.ImageManager;
import cn.e9.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateHabitActivity extends BaseActivity{
	/**
	 * Bitmap shown on the image button and compressed for upload; it is recycled when it is
	 * replaced or removed and when the activity is destroyed.
	 */
	Bitmap bmpHabit=null;
	/**
	 * Name of the photo picked or captured here; it stays null for an image loaded from the
	 * server, which is how save tells a new photo from the old one.
	 */
	String bmpName;
	
	ImageButton btnImage;
	Button btnSave;
	EditText editTitle;
	EditText editContent;
	/**
	 * True once a non-empty HABIT_ID extra is found; it selects the edit URL, the extra request
	 * fields and the result handling in OnNetSuccess.
	 */
	boolean edit=false;
	String habitId;
	TextView title;
	
	/**
	 * Camera output file name, set when the camera is launched and read again in onActivityResult
	 * to rebuild the same path.
	 */
	String photoName; 
	/**
	 * Sent as isImgDeleted in edit mode: the delete choice sets it, and a newly edited photo
	 * clears it again.
	 */
	boolean isDeleteImg=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_habit);
		
		btnImage = (ImageButton)findViewById(R.id.btn_habit_img_create);
		btnImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// With no bitmap shown, only the two sources are offered; once one is shown, a
				// delete entry is added, with the listeners in the same order as the labels.
				if(bmpHabit==null)
				E9Util.promptUserSelectDialog(CreateHabitActivity.this, "", getString(R.string.select_photo), selectphoto, getString(R.string.camera_capture),cameracapture);
				else{
					    String[] items={getString(R.string.select_photo),getString(R.string.camera_capture),getString(R.string.delete_photo)};
				        DialogInterface.OnClickListener[] clickListeners={selectphoto,cameracapture,removephoto};
				        E9Util.promptUserSelectDialog(CreateHabitActivity.this, "", items, clickListeners);
				}
			}
		});		
		editTitle = (EditText)findViewById(R.id.edit_habit_title_create);
		editContent = (EditText)findViewById(R.id.edit_habit_content_create);
		btnSave = (Button)findViewById(R.id.btn_create_habit);
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String title=editTitle.getEditableText().toString();
				String content=editContent.getEditableText().toString();
				// Title is checked before content, so only the first empty field gets the toast
				// and the focus.
				if(title.length()==0){
					E9Util.toastSomething(CreateHabitActivity.this, getString(R.string.blank_title));
					editTitle.requestFocus();
					editTitle.requestFocusFromTouch();
				}
				else if(content.length()==0){
					E9Util.toastSomething(CreateHabitActivity.this, getString(R.string.blank_content));	
					editContent.requestFocus();
					editContent.requestFocusFromTouch();
				}
				else{
					
					// Either field may own the keyboard, so it is hidden for each window token
					// before the request starts.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
					
					Map<String,String>params=new HashMap<String,String>();
		            params.put("title", title);
		            params.put("description", content);
					FormFile imgReq=null;
					// A recycled bitmap cannot be compressed, so the upload goes without an image
					// when the bitmap is null or already recycled. Only a picked photo has a name:
					// the image loaded from the server is not sent again, so it stays unchanged.
					if(bmpHabit!=null&&!bmpHabit.isRecycled()&&bmpName!=null){
						ByteArrayOutputStream bShot=new ByteArrayOutputStream();
						ImageUtil.compress(bmpHabit, Bitmap.CompressFormat.JPEG, bShot);
						imgReq=new FormFile(bmpName, bShot.toByteArray(), "uploadFile", "image/jpeg");
						try {
							bShot.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			        // Create mode also sends the file name, which is null when no photo was
			        // chosen; edit mode instead sends the habit id and the delete flag as the text
			        // true or false.
			        if(!edit){
			        	   params.put("uploadFileFileName", bmpName);			        	  			        				        
			        	   network.startNetWork(HostUrlConfig.getCreateHabitUrl(), params, imgReq);
			           }
			        else{
			        	params.put("habitId", habitId);
			        	params.put("isImgDeleted", Boolean.toString(isDeleteImg));		        
			        	network.startNetWork(HostUrlConfig.getEditHabitUrl(), params, imgReq);
			        }
				}
			}
		});
		
		// When the screen is started without extras, getExtras() returns null and the caught
		// exception leaves it in create mode with empty fields.
		try{
		habitId=getIntent().getExtras().getString(IntentKeys.HABIT_ID);
		if(habitId!=null&&habitId.length()>0){   
			edit=true;
			editTitle.setText(getIntent().getExtras().getString(IntentKeys.TITLE));
			editContent.setText(getIntent().getExtras().getString(IntentKeys.CONTENT));
			
		      // In edit mode an existing image loads asynchronously; a habit without one loads none.
		      // Until the callback runs, bmpHabit stays null, so the button offers no delete option.
		      // A photo picked before then (it has a name) is kept over the late image.
		      String url=getIntent().getExtras().getString(IntentKeys.URL);
		      if(url!=null&&url.length()>0)
		      ImageManager.getImgManager(this).GetBitmap(new ImageFinishListener(){
					public void OnImageFinish(Bitmap bmp,String url) {
						if(bmpName!=null)
							return;
						bmpHabit=bmp;
						btnImage.setImageBitmap(bmpHabit);
					}},url);		
		   }
		}catch(NullPointerException e){};

		title = (TextView) findViewById(R.id.txt_habit_title);

		// The heading is chosen after the extras are read, because edit is only set there.
		if (edit) {
			title.setText("修改习惯");
		} else {
			title.setText("创建习惯");
		}

	}
	
	DialogInterface.OnClickListener selectphoto =new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			 // Asks any installed picker for one image; if none is available, a toast is shown
			 // instead of the activity failing.
			 Intent intent = new Intent();
			 intent.setType("image/*");
             intent.setAction(Intent.ACTION_GET_CONTENT);
             try{
                  startActivityForResult(intent, ActivityRequestCode.REQCODE_SELECT_PHOTO);
             }catch(ActivityNotFoundException e){
            	  E9Util.toastSomething(CreateHabitActivity.this, getString(R.string.not_found_imagefile));
             }
		}
	};
	
	DialogInterface.OnClickListener removephoto =new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			removeImage();
			btnImage.setImageResource(R.drawable.habit_default);
			if(edit){
		 	   isDeleteImg=true;
				}
		}
	};

	DialogInterface.OnClickListener cameracapture =new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);			
			// Both directories are created up front so the camera app has a place to write the
			// file named below.
			File sdCardDir = Environment.getExternalStorageDirectory();  
		    File dir=new File(sdCardDir.getPath() + SysConfig.SYS_PATH);
		    if(!dir.exists()){
		    	dir.mkdirs();
		    }

		    File appDir=new File(sdCardDir.getPath() + SysConfig.PICTURE_PATH);  
		    if(!appDir.exists()){
		    	appDir.mkdirs();
		    }

			// The name is a 14-digit local timestamp from year to second plus .jpg, so two
			// captures within the same second get the same name.
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");			
			photoName=dateFormat.format(new Date())+".jpg"; 
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(sdCardDir.getPath()+SysConfig.PICTURE_PATH, photoName)));  
			try{
			    startActivityForResult(cameraIntent, ActivityRequestCode.GET_CAMERA);
			   }catch(ActivityNotFoundException e){
				E9Util.toastSomething(CreateHabitActivity.this, getString(R.string.not_found_camera));
			  }
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ActivityRequestCode.GET_CAMERA:{

			// A cancelled or failed capture leaves the current image as it is.
			if(resultCode!=RESULT_OK){
				return;	 			
			}
			File f;
			try {
				File sdCardDir = Environment.getExternalStorageDirectory();
				f=new File(sdCardDir.getPath()+SysConfig.PICTURE_PATH, photoName);
			} catch (Exception e) {
				E9Util.toastSomething(CreateHabitActivity.this,
						getString(R.string.fail_camera));
				e.printStackTrace();
				break;
			}
			Bitmap bmp=ImageUtil.getBitmap(f, 0, 0);				 			
			startEditPhotoDlg(bmp,photoName);
			break;
		}
		case ActivityRequestCode.REQCODE_SELECT_PHOTO:{
			if(resultCode!=RESULT_OK){
				return;
			}		
			// The content URI's path becomes bmpName, which is then used as the upload file name.
			Uri uri=data.getData();
			ContentResolver cr = this.getContentResolver();			
			final Bitmap bmp=ImageUtil.getAutoSizeBitmap(cr, uri, 0);
			startEditPhotoDlg(bmp,uri.getPath());	
		}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Both capture paths end here. The edited result replaces the old bitmap, which is recycled
	 * first, and sets bmpName so that save uploads it and a late server image is ignored.
	 */
	private void startEditPhotoDlg(Bitmap bmp,final String name){
		ImageUtil.startEditPhotoDlg(this, bmp, new ImageUtil.OnImageEdittedListener(){
			public void OnImageEdited(Bitmap res) {
				removeImage();
				bmpHabit=res;
				btnImage.setImageBitmap(bmpHabit);
				bmpName=name;
			    if(edit){
			    	   isDeleteImg=false;
			       }
			}});
	}
	
	/**
	 * The button lets go of the bitmap before it is recycled, so the view never draws a recycled
	 * bitmap.
	 */
	void removeImage(){
		btnImage.setImageBitmap(null);
		if(bmpHabit!=null&&!bmpHabit.isRecycled()){
			bmpHabit.recycle();
			bmpHabit=null;
		}		
	}
	
	@Override
	public void OnNetRetry(String url) {
		E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				btnSave.performClick();
			}});		
	}
	@Override
	public void OnNetSuccess(String url, String resultContent) throws JSONException {
		// Create mode passes the raw reply JSON to the detail screen. Edit mode hands the caller
		// the title and content typed here plus habitImgUrl from the reply; a missing habitImgUrl
		// throws JSONException before setResult and finish.
		if(!edit){
	           Intent i=new Intent();
	           i.setClass(this, HabitDetailActivity.class);
	           i.putExtra(IntentKeys.JSON, resultContent);
	           startActivity(i);	 
		}
		else{
			JSONObject obj=new JSONObject(resultContent);
			String title=editTitle.getEditableText().toString();
			String content=editContent.getEditableText().toString();
	         Intent i=new Intent();
	         i.putExtra(IntentKeys.TITLE, title);
	         i.putExtra(IntentKeys.CONTENT, content);
	         String imgUrl=obj.getString("habitImgUrl");
	         i.putExtra(IntentKeys.URL, imgUrl);
	         this.setResult(RESULT_OK, i);
		}
			this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap held in bmpHabit before the activity goes away.
		removeImage();
		super.onDestroy();
	}
}
