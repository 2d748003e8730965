/*
 * Shows the message history with one other user and sends four kinds of message: text, voice,
 * photo and a shock. The list fetches the history by personId. Its refresh reply also fills both
 * users' names and avatars and sets isFriend, which gates every send button. Sends and deletes run
 * on the activity's own network; each success toasts, sets the result and reloads the list. Photos
 * come from the camera or the gallery, pass through an edit dialog and are uploaded as JPEG.
 */
package cn.e9;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.common.CommentDialog;
import cn.e9.common.InteractionItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.InteractionTypes;
import cn.e9.http.FormFile;
import cn.e9.model.InteractionItem;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;
import cn.e9.util.ImageManager;
import cn.e9.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 站内信: 与一个人的历史交互, 留言, 回音, 留影, 晃晃
 * 
 */
public class InteractionActivity extends RefreshableListActivity implements
		CommentDialog.OnCommentListener, AdapterView.OnItemClickListener {
	/**
	 * The other user's id from the ID extra; every request names it, as receiveUserId or in the
	 * history URL.
	 */
	String personId;
	/**
	 * Starts true so the buttons work until a history reply says otherwise.
	 */
	boolean isFriend = true;
	/**
	 * Set before the camera starts and read when it returns, to find the picture file by name.
	 */
	String photoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction);

		personId = getIntent().getStringExtra(IntentKeys.ID);

		list = (RefreshableListView) findViewById(R.id.list_interaction);
		itemAdapter = new InteractionItemAdapter(this);
		initList(true);
		list.setOnItemClickListener(this);
		// Loads the history, and with it the header, as soon as the screen opens.
		list.OnListNeedRefresh();

		findViewById(R.id.btn_interaction_txt).setOnClickListener(OnClickButton);
		findViewById(R.id.btn_interaction_voice).setOnClickListener(OnClickButton);
		findViewById(R.id.btn_interaction_pic).setOnClickListener(OnClickButton);
		findViewById(R.id.btn_interaction_shock).setOnClickListener(OnClickButton);
	}

	private View.OnClickListener OnClickButton = new View.OnClickListener() {
		public void onClick(View v) {
			// The history reply tells whether the two users may still interact.
			if (!isFriend) {
				E9Util.toastSomething(InteractionActivity.this,
						getString(R.string.interaction_disable));
				return;
			}
			switch (v.getId()) {
			case R.id.btn_interaction_txt:
			case R.id.btn_interaction_voice:
				// The text button opens a text-only dialog and the voice button a recording one;
				// both report back through OnCommentPublish.
				CommentDialog dlg = new CommentDialog(InteractionActivity.this,
						v.getId() == R.id.btn_interaction_txt ? CommentDialog.COMMENT_DIALOG_TEXTONLY
								: CommentDialog.COMMENT_DIALOG_RECORD);
				dlg.setListener(InteractionActivity.this);
				dlg.show();
				break;
			case R.id.btn_interaction_pic:
				E9Util.promptUserSelectDialog(InteractionActivity.this, "",
						getString(R.string.camera_capture), cameracapture,
						getString(R.string.select_photo), selectphoto);
				break;
			case R.id.btn_interaction_shock:
				E9Util.promptConfirmDialog(InteractionActivity.this, "",
						getString(R.string.confirm_shock),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A shock carries only the receiver and is sent only after the
								// user confirms.
								network.startNetWork(HostUrlConfig
										.getInteractionShockUrl(), newParams());
							}
						});
				break;
			}
		}
	};

	private Map<String, String> newParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("receiveUserId", personId);
		return params;
	}

	public void OnCommentPublish(String content, String voicePath,
			boolean isPublic, String replyId, int duration) {
		Map<String, String> params = newParams();
		// The text dialog never gives a voice path and the record dialog never gives text.
		if (voicePath == null) {
			params.put("content", content);
			network.startNetWork(HostUrlConfig.getInteractionMessageUrl(), params);
		} else {
			// The recording is attached as a file alongside its duration, and no text is sent with
			// it.
			params.put("duration", Integer.toString(duration));
			network.startNetWork(HostUrlConfig.getInteractionVoiceUrl(), params,
					E9Util.getVoiceFile(voicePath));
		}
	}

	DialogInterface.OnClickListener selectphoto = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// With no app able to pick an image, startActivityForResult throws and a toast is
			// shown instead.
			try {
				startActivityForResult(intent, ActivityRequestCode.REQCODE_SELECT_PHOTO);
			} catch (ActivityNotFoundException e) {
				E9Util.toastSomething(InteractionActivity.this,
						getString(R.string.not_found_imagefile));
			}
		}
	};

	DialogInterface.OnClickListener cameracapture = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File pictureDir = new File(Environment.getExternalStorageDirectory()
					.getPath() + SysConfig.PICTURE_PATH);
			// Creates the picture folder so the camera can write into it.
			if (!pictureDir.exists())
				pictureDir.mkdirs();
			// The name is 14 digits of date and time to the second followed by .jpg, kept in
			// photoName for the return trip.
			photoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(pictureDir, photoName)));
			try {
				startActivityForResult(intent, ActivityRequestCode.GET_CAMERA);
			} catch (ActivityNotFoundException e) {
				E9Util.toastSomething(InteractionActivity.this,
						getString(R.string.not_found_camera));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		Bitmap image = null;
		// A camera result is read back from the file named before the capture; a gallery result is
		// read from the content URI in data.
		if (requestCode == ActivityRequestCode.GET_CAMERA && photoName != null) {
			image = ImageUtil.getBitmap(new File(Environment
					.getExternalStorageDirectory().getPath() + SysConfig.PICTURE_PATH,
					photoName), 0, 0);
		} else if (requestCode == ActivityRequestCode.REQCODE_SELECT_PHOTO) {
			image = ImageUtil.getAutoSizeBitmap(getContentResolver(),
					data.getData(), 0);
		}
		// The chosen bitmap goes through the edit dialog; the edited result is compressed to JPEG
		// in memory and sent as the form field uploadFile.
		ImageUtil.startEditPhotoDlg(this, image,
				new ImageUtil.OnImageEdittedListener() {
					public void OnImageEdited(Bitmap res) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						ImageUtil.compress(res, CompressFormat.JPEG, out);
						// The edited bitmap is recycled once its bytes are in out, so it must not
						// be used after this line.
						res.recycle();
						network.startNetWork(HostUrlConfig.getInteractionImgUrl(),
								newParams(), new FormFile("myfile.jpg", out
										.toByteArray(), "uploadFile", "image/jpeg"));
					}
				});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is looked up by the id the list reports, not by position; a null item does
		// nothing.
		final InteractionItem item = (InteractionItem) itemAdapter.getItem((int) id);
		if (item == null)
			return;
		DialogInterface.OnClickListener delete = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("interactionId", item.id);
				network.startNetWork(HostUrlConfig.getDeleteInteractionItem(), params);
			}
		};
		// Images and voices get a two-choice dialog: the first choice shows the photo or plays the
		// voice, and the second deletes. Other kinds only ask to confirm deletion.
		if (item.type == InteractionTypes.IMG || item.type == InteractionTypes.VOICE) {
			E9Util.promptUserSelectDialog(this, "",
					item.type == InteractionTypes.IMG ? "查看照片" : "播放声音",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (item.type == InteractionTypes.VOICE) {
								new CommentDialog(InteractionActivity.this,
										CommentDialog.COMMENT_DIALOG_PLAY, item.url).show();
							} else {
								Intent i = new Intent();
								i.setClass(InteractionActivity.this, ViewPhotoActivity.class);
								i.putExtra(IntentKeys.URL, item.url);
								startActivity(i);
							}
						}
					}, "删除消息", delete);
		} else {
			E9Util.promptConfirmDialog(this, "", "确认删除这条消息吗？", delete);
		}
	}

	/**
	 * This activity's own network only sends and deletes; the history comes through the list.
	 */
	@Override
	public void OnNetSuccess(String url, String resultContent) {
		// The delete URL picks the delete toast; any other reply here comes from a send.
		E9Util.toastSomething(this, getString(url.equals(HostUrlConfig
				.getDeleteInteractionItem()) ? R.string.delete_suc
				: R.string.interaction_suc));
		// Tells the mail list that opened this screen to reload.
		setResult(1);
		// Reloading fetches the history again, so a sent or deleted message shows at once.
		list.OnListNeedRefresh();
	}

	@Override
	public void OnNetRetry(String url) {
		E9Util.toastSomething(this, getString(R.string.browser_network_error));
	}

	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getInteractionUrl(personId), null);
	}

	public void startLoadMore(NetWork network, View view) {
		// Unlike the other lists here, the offset is the adapter's row count.
		network.startNetWork(HostUrlConfig.getMoreInteractionUrl(personId,
				itemAdapter.getCount()), null);
	}

	/**
	 * The history reply also names both sides: left is the other user, right is me.
	 */
	public void refreshSucess(String res, View view) {
		try {
			// Keys are read in order, so a missing key skips the rest: without leftHeadImgUrl, for
			// example, neither avatar loads and isFriend keeps its value.
			JSONObject obj = new JSONObject(res);
			((TextView) findViewById(R.id.txt_interaction_other)).setText(obj
					.getString("leftNickname"));
			((TextView) findViewById(R.id.txt_interaction_me)).setText(obj
					.getString("rightNickname"));
			ImageManager.getImgManager(this).GetBitmap(
					(ImageView) findViewById(R.id.img_interaction_other),
					obj.getString("leftHeadImgUrl"));
			ImageManager.getImgManager(this).GetBitmap(
					(ImageView) findViewById(R.id.img_interaction_me),
					obj.getString("rightHeadImgUrl"));
			isFriend = obj.getBoolean("isFriend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
