/*
 * Shows a person's profile and, when the person is the logged-in user, lets them edit nickname,
 * signature, sex, position sharing and avatar, then upload it all in one request. onCreate reads
 * the Person from the intent and bails out early if it is missing, so later callbacks must cope
 * with unset views. setViews fills the screen in either editable or read-only form. The avatar
 * path runs through OnClickAvatar, then either the camera or the gallery, then onActivityResult,
 * then the edit dialog into bmpAvatar. OnClickSave sends the form and OnNetSuccess copies the
 * saved values back into the Person and returns it as the activity result.
 */
package cn.e9;

import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.http.FormFile;
import cn.e9.model.Person;
import cn.e9.util.E9Util;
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

public class PersonalConfigActivity extends BaseActivity {
	/**
	 * Profile being shown, taken from the launching intent; its id decides whether the screen is
	 * editable.
	 */
	Person person;

	Button btnAvatar;

	TextView tvNick, tvSignature, tvEmail;

	EditText editNick, editSignature;

	CheckBox checkMale, checkFemale, checkPos;

	ImageView imgAvatar;

	Button btnEmail, btnPW;

	/**
	 * Logged-in account name read from preferences, shown only on the user's own profile.
	 */
	String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_config_new);

		try{
			// getExtras() returns null when the intent carries no extras, so the
			// NullPointerException is caught and treated as a missing person.
			person = (Person) getIntent().getExtras()
					.getSerializable(IntentKeys.CONTENT);
		}catch(NullPointerException e){
			person = null;
		}
		// Returns before any view is looked up, so every view field stays null for the rest of
		// this instance's life; onResume and onDestroy check for this.
		if (person == null||person.id==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.params_error));
			builder.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							finish();
						}
					});
			builder.setCancelable(false);
			builder.show();
			return;
		}
		tvNick = (TextView) findViewById(R.id.txt_person_nick_dlg);
		tvSignature = (TextView) findViewById(R.id.txt_person_signature_dlg);
		editNick = (EditText) findViewById(R.id.edit_person_nick);
		editSignature = (EditText) findViewById(R.id.edit_person_signature);

		imgAvatar = (ImageView) findViewById(R.id.img_person_avatar);
		btnAvatar = (Button) findViewById(R.id.btn_person_avatar);

		checkMale = (CheckBox) findViewById(R.id.check_male);
		checkFemale = (CheckBox) findViewById(R.id.check_female);
		// The two listeners keep the sex boxes exclusive: checking male sets female to false,
		// whose listener then sets male to true, which is already its state, so no further
		// callback fires and the loop stops.
		checkMale
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checkFemale.setChecked(!checkMale.isChecked());
					}
				});
		checkFemale
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checkMale.setChecked(!checkFemale.isChecked());
					}
				});
		checkPos = (CheckBox) findViewById(R.id.check_pos);

		tvEmail = (TextView) findViewById(R.id.txt_person_email);
		btnEmail = (Button) findViewById(R.id.btn_person_change_email);
		btnPW = (Button) findViewById(R.id.btn_person_retrieve_password);

		MyPreferenceSettings mySetting = MyPreferenceSettings
				.getPreferenceSettings(this);
		if (mySetting != null) {
			// Reads the "username" preference, defaulting to "" when it is absent.
			email = mySetting.getSettings().getString(
					"username", "");
		}
		setViews();

		btnFunction.setOnClickListener(OnClickSave);

		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both account buttons open AccountActivity and differ only in the TYPE extra: 0
				// for the email button, 1 for the password button.
				Intent i = new Intent(PersonalConfigActivity.this,
						AccountActivity.class);
				i.putExtra(IntentKeys.TYPE, 0);
				startActivity(i);
			}
		});
		btnPW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonalConfigActivity.this,
						AccountActivity.class);
				i.putExtra(IntentKeys.TYPE, 1);
				startActivity(i);
			}
		});
	}

	private void setViews() {
		// The comparison ignores case; on a match the editable widgets and avatar pickers are
		// enabled, otherwise everything is shown read-only.
		if (person.id.equalsIgnoreCase(SysConfig.getUserId())) {

			editNick.setVisibility(View.VISIBLE);
			editSignature.setVisibility(View.VISIBLE);

			editNick.setText(person.nickname);
			editSignature.setText(person.signature);

			imgAvatar.setOnClickListener(OnClickAvatar);
			btnAvatar.setOnClickListener(OnClickAvatar);

			checkPos.setChecked(person.syncPosition);

			tvEmail.setText(email);

		} else {

			tvNick.setVisibility(View.VISIBLE);
			tvSignature.setVisibility(View.VISIBLE);

			tvNick.setText(person.nickname);
			tvSignature.setText(person.signature);

			btnAvatar.setVisibility(View.GONE);

			checkMale.setEnabled(false);
			checkFemale.setEnabled(false);

			findViewById(R.id.container_pos).setVisibility(View.GONE);
			findViewById(R.id.container_email).setVisibility(View.GONE);
			tvEmail.setVisibility(View.GONE);
			btnEmail.setVisibility(View.GONE);
			btnPW.setVisibility(View.GONE);

			// INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
			btnFunction.setVisibility(View.INVISIBLE);

			TextView tv = (TextView) findViewById(R.id.page_top);
			tv.setText(person.nickname + "的个人资料");
		}

		// A non-empty URL shows a loading placeholder first and hands the view and URL to
		// ImageManager; a null or empty URL gets the default head image.
		if (person.headImgUrl != null && person.headImgUrl.length() != 0) {
			imgAvatar.setImageResource(R.drawable.loading);
			ImageManager.getImgManager(this).GetBitmap(imgAvatar, person.headImgUrl);
		}else{
			imgAvatar.setImageResource(R.drawable.default_head_img_tn);
		}

		// Sex is coded "1" for male and "0" for female, the same codes OnClickSave sends and
		// OnNetSuccess stores.
		checkMale.setChecked(person.sex.equals("1"));
		checkFemale.setChecked(person.sex.equals("0"));
	}

	@Override
	protected void onResume() {

		// Reloaded on every resume so an email changed in AccountActivity shows when the user
		// comes back.
		MyPreferenceSettings mySetting = MyPreferenceSettings
				.getPreferenceSettings(this);
		if (mySetting != null) {
			email = mySetting.getSettings().getString(
					"username", "");
		}
		// views are only set up when a valid person was passed in; what was typed stays
		if (person != null && person.id != null) {
			tvEmail.setText(email);
		}
		super.onResume();
	}

	@Override
	public void OnNetSuccess(String url, String resultContent)
			throws JSONException {

		// The password-retrieval URL only gets a toast; any other success is taken as the profile
		// save and closes the screen.
		if (url.equals(HostUrlConfig.getRetrivePasswordUrl())) {
			E9Util.toastSomething(this, getString(R.string.retrieve_password_email));
		} else {
			// The saved values are re-read from the widgets, not from the request, so they match
			// what was sent only if nothing changed while the request was running.
			person.nickname = editNick.getEditableText().toString().trim();
			person.signature = editSignature.getEditableText().toString().trim();
			person.syncPosition = checkPos.isChecked();
			person.sex = checkMale.isChecked() ? "1" : checkFemale.isChecked() ? "0"
					: "";
			JSONObject obj = new JSONObject(resultContent);
			// The response must carry "headImgUrl"; getString throws JSONException when it is
			// missing, before the result is set.
			person.headImgUrl = obj.getString("headImgUrl");

			E9Util.toastSomething(this, getString(R.string.suc_nick));
			Intent i = new Intent();
			i.putExtra(IntentKeys.CONTENT, person);
			setResult(RESULT_OK, i);
			finish();
		}

	}

	View.OnClickListener OnClickSave = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard for both edit fields before validating.
			imm.hideSoftInputFromWindow(editNick.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editSignature.getWindowToken(), 0);

			String newNick = editNick.getEditableText().toString().trim();
			// Nickname is trimmed first; an empty one gets its own message, and any other length
			// outside NICK_MIN to NICK_MAX gets the length message.
			if (newNick.length() == 0) {
				E9Util.toastSomething(PersonalConfigActivity.this, getString(R.string.nick_empty));
				return;
			}else if(newNick.length()<E9Constants.NICK_MIN||newNick.length()>E9Constants.NICK_MAX){
				E9Util.toastSomething(PersonalConfigActivity.this, getString(R.string.nick_length));
				return;
			}
			String newSignature = editSignature.getEditableText().toString()
					.trim();
			if(newNick.length()<E9Constants.NICK_MIN||newNick.length()>E9Constants.NICK_MAX){
				E9Util.toastSomething(PersonalConfigActivity.this, getString(R.string.nick_length));
				editNick.requestFocus();
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("nickname", newNick);
			params.put("signature", newSignature);
			// positionPermission is sent as "true" or "false"; sex is "1", "0", or "" when neither
			// box is checked.
			params.put("positionPermission",
					Boolean.toString(checkPos.isChecked()));
			params.put("sex",
					checkMale.isChecked() ? "1" : checkFemale.isChecked() ? "0"
							: "");

			FormFile file = null;
			// The avatar is only attached when one was picked and not yet recycled; it is
			// JPEG-compressed into memory and sent as the "uploadFile" part named after photoName.
			if (bmpAvatar != null && !bmpAvatar.isRecycled()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageUtil.compress(bmpAvatar, Bitmap.CompressFormat.JPEG, out);
				file = new FormFile(photoName, out.toByteArray(), "uploadFile",
						"image/jpeg");
				try {
					out.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			network.startNetWork(HostUrlConfig.getModifyPersonInfoUrl(),
					params, file);

		}
	};

	@Override
	public void OnNetRetry(String url) {
	

		E9Util.toastSomething(this, getString(R.string.retry));
	}

	Bitmap bmpAvatar;
	/**
	 * Opens any app that can return an image; the chosen URI comes back in onActivityResult under
	 * REQCODE_SELECT_PHOTO.
	 */
	DialogInterface.OnClickListener selectphoto = new DialogInterface.OnClickListener() {// 选择本地

		public void onClick(DialogInterface dialog, int which) {
			

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try {
				startActivityForResult(intent,
						ActivityRequestCode.REQCODE_SELECT_PHOTO);
			} catch (ActivityNotFoundException e) {

				E9Util.toastSomething(PersonalConfigActivity.this, getString(R.string.not_found_imagefile));
			}
		}
	};
	
	String photoName;
	/**
	 * Starts the camera writing straight into PICTURE_PATH under external storage;
	 * onActivityResult rebuilds the same path from photoName to read the shot.
	 */
	DialogInterface.OnClickListener cameracapture = new DialogInterface.OnClickListener() {// 相机拍摄

		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File sd = Environment.getExternalStorageDirectory();

			// Both directories are created up front so the camera app has somewhere to write the
			// file.
			File file = new File(sd.getPath() + SysConfig.SYS_PATH);//保存到9E目录
			if (!file.exists()) {
				file.mkdirs();//建目录
			}

			file = new File(sd.getPath() + SysConfig.PICTURE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The name is a fourteen-digit timestamp with ".jpg" appended, so shots taken in
			// different seconds get different files.
			photoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(sd.getPath()
							+ SysConfig.PICTURE_PATH, photoName)));
			try {
				startActivityForResult(intent, ActivityRequestCode.GET_CAMERA);
			} catch (ActivityNotFoundException e) {

				E9Util.toastSomething(PersonalConfigActivity.this, getString(R.string.not_found_camera));
			}
		}
	};

	private View.OnClickListener OnClickAvatar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The label order must match the listener array order: index 0 is the camera, index 1
			// the gallery.
			String[] names = { getString(R.string.camera_capture),
					getString(R.string.select_photo) };
			E9Util.promptUserSelectDialog(PersonalConfigActivity.this, "", names,
					new DialogInterface.OnClickListener[] { cameracapture,
							selectphoto });

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case ActivityRequestCode.GET_CAMERA:
			// photoName is needed to find the photo again; a canceled capture or a null name skips
			// decoding.
			if (resultCode == RESULT_OK && photoName != null) {
				File file;
				try {
					File sd = Environment.getExternalStorageDirectory();
					file = new File(sd.getPath() + SysConfig.PICTURE_PATH,
							photoName);
				} catch (Exception e1) {

					E9Util.toastSomething(this, getString(R.string.fail_camera));
					e1.printStackTrace();
					break;
				}

				Bitmap image = ImageUtil.getBitmap(file, 0, 0);//旋转显示后图	
				startEditPhotoDlg(image);
			}
			break;
		case ActivityRequestCode.REQCODE_SELECT_PHOTO:
			if (resultCode == RESULT_OK) {

				// The gallery returns the image as a content URI, which is decoded through the
				// ContentResolver.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();

				Bitmap image = ImageUtil.getAutoSizeBitmap(cr, uri, 0);//压缩自动旋转

				startEditPhotoDlg(image);
			}
			break;
		}
	}

	private void startEditPhotoDlg(Bitmap image) {

		// Both image sources end in the edit dialog, and only its result becomes bmpAvatar.
		ImageUtil.startEditPhotoDlg(this, image, new ImageUtil.OnImageEdittedListener() {

			@Override
			public void OnImageEdited(Bitmap res) {
				
				// The view is detached first so it never draws a bitmap that is being recycled;
				// the old bitmap is freed before the new one takes its place.
				imgAvatar.setImageBitmap(null);
				if (bmpAvatar != null && !bmpAvatar.isRecycled()) {
					bmpAvatar.recycle();
				}
				bmpAvatar = res;
				imgAvatar.setImageBitmap(bmpAvatar);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// imgAvatar can be null when onCreate returned early, and the bitmap is unhooked from the
		// view before it is recycled, as in startEditPhotoDlg.
		if (imgAvatar != null) {
			imgAvatar.setImageBitmap(null);
		}
		if (bmpAvatar != null && !bmpAvatar.isRecycled()) {
			bmpAvatar.recycle();
		}
		super.onDestroy();
	}

}
