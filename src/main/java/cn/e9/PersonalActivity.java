/*
 * Shows a user's profile screen, either for the signed-in user, when the intent has no extras, or
 * for another user whose ID comes in the intent. onCreate picks the mode, builds the diary list
 * (plus friend and mail lists with tab buttons for the own profile) and requests the profile.
 * OnNetSuccess dispatches replies by comparing URLs: follow, report and blacklist replies update
 * `person` and the labels, and any other URL is parsed as the profile. setPersonView redraws every
 * label from `person`, which for the own profile is the same object as SysConfig.myInfo. A new
 * avatar goes from camera or gallery through onActivityResult and the edit dialog to sendImage,
 * which uploads it on its own NetWork.
 */
package cn.e9;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.common.DiaryItemAdapter;
import cn.e9.common.FriendAdapter;
import cn.e9.common.MailItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.RespCodes;
import cn.e9.constant.UserRelationTypes;
import cn.e9.http.FormFile;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.map.GeocodingThread;
import cn.e9.map.MyLocationManager;
import cn.e9.model.DiaryItem;
import cn.e9.model.FriendItem;
import cn.e9.model.MailItem;
import cn.e9.model.Person;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.util.E9Util;
import cn.e9.util.GeoUtils;
import cn.e9.util.ImageManager;
import cn.e9.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 个人空间
 * 
 */
public class PersonalActivity extends RefreshableListActivity implements
		OnItemClickListener, LocationListener {
	Button btnFollow, btnDiary, btnFriends, btnMail, btnSetting, btnReport,
			btnBlack;
	View personInfoLayout, listFrame;

	/**
	 * listFriends and listMail are assigned only for the own profile and stay null when another
	 * user is shown.
	 */
	RefreshableListView listDiary, listFriends, listMail;

	ImageView imgAvater;
	TextView tvNick, tvPosition, tvSignature;

	String newNick, newSignature;

	/**
	 * Stays true only when the intent carries no extras, and then the back key is not passed on
	 * (see onKeyDown).
	 */
	private boolean isInTab = true;

	DiaryItemAdapter diaryAdapter;
	FriendAdapter friendAdapter;
	MailItemAdapter mailAdapter;

	String id = null;
	/**
	 * For the own profile this is the same object as SysConfig.myInfo, so count changes made here
	 * are seen wherever that shared object is read.
	 */
	Person person = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person);
		// With no extras, getExtras returns null and getString throws, so the catch leaves id null
		// and isInTab true; that is how the own-profile branch below is reached.
		try {
			Bundle data = getIntent().getExtras();
			id = data.getString(IntentKeys.ID);
			isInTab = false;
			person = new Person();
			person.id = id;
		} catch (Exception e) {

		}

		// A null id means the own profile, whether there were no extras or the extras lacked an
		// ID.
		if (id == null) {
			hideBottomBar();
			id = SysConfig.getUserId();
			// A user ID of "0" shows an error dialog and stops here, so no lists are built and no
			// profile is requested.
			if (id.equalsIgnoreCase("0")) {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.params_error))
						.setNeutralButton(getString(R.string.ok), null)
						.setCancelable(false).show();
				return;
			}
			if (SysConfig.myInfo == null) {
				SysConfig.myInfo = new Person();
			}
			SysConfig.myInfo.id = SysConfig.getUserId();
			person = SysConfig.myInfo;
		}
		
		// Cleared before setPersonView first runs, so an earlier request for a refresh does not
		// trigger a second diary refresh at startup.
		SysConfig.needRefreshMyInfo = false;

		personInfoLayout = findViewById(R.id.personal_info);

		listDiary = (RefreshableListView) findViewById(R.id.list);

		diaryAdapter = new DiaryItemAdapter(this, listDiary);
		listDiary.initList(true, this, diaryAdapter, this);
		listDiary.setOnItemClickListener(this);

		// The friend and mail lists exist only for the own profile.
		if (id.equals(SysConfig.getUserId())) {
			// 好友列表
			listFriends = (RefreshableListView) findViewById(R.id.list_my_friend);
			// The 3 here matches the 3 passed to getMoreFriendsUrl in startLoadMore and
			// startRefresh.
			friendAdapter = new FriendAdapter(this, 3);
			listFriends.initList(true, this, friendAdapter, this);
			listFriends.setOnItemClickListener(this);

			// 邮箱列表
			listMail = (RefreshableListView) findViewById(R.id.list_my_mail);
			mailAdapter = new MailItemAdapter(this);
			listMail.initList(true, this, mailAdapter, this);
			listMail.setOnItemClickListener(this);
		}

		btnSetting = (Button) findViewById(R.id.btn_personal_setting);

		imgAvater = (ImageView) findViewById(R.id.img_personal_phto);
		tvNick = (TextView) findViewById(R.id.txt_personal_name);
		tvSignature = (TextView) findViewById(R.id.txt_personal_signature);
		tvPosition = (TextView) findViewById(R.id.txt_personal_position);
		btnFollow = (Button) findViewById(R.id.btn_personal_follow);
		btnMail = (Button) findViewById(R.id.btn_personal_mail);

		btnFriends = (Button) findViewById(R.id.btn_personal_friend);
		btnDiary = (Button) findViewById(R.id.btn_personal_diary);
		btnReport = (Button) findViewById(R.id.btn_person_report);
		btnBlack = (Button) findViewById(R.id.btn_person_black);
		listFrame = findViewById(R.id.img_list_frame);

		// Another user's profile hides the settings and tab buttons and shows only the diary list;
		// onCreate ends by requesting the profile and the first page of diaries.
		if (!id.equals(SysConfig.getUserId())) {

			btnSetting.setVisibility(View.GONE);
			findViewById(R.id.person_buttons).setVisibility(View.GONE);
			listDiary.setVisibility(View.VISIBLE);
		}

		else {
			// The own profile has no follow button, so the follow handling in OnNetSuccess only
			// runs for other users.
			btnFollow.setVisibility(View.GONE);

			btnDiary.setSelected(true);
			btnFriends.setSelected(false);
			btnMail.setSelected(false);

			// 设置页选卡
			btnDiary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnDiary.setSelected(true);
					btnFriends.setSelected(false);
					btnMail.setSelected(false);
					// Tapping the tab that is already showing scrolls its list back to the top.
					if (listDiary.getVisibility() == View.VISIBLE) {
						listDiary.setSelection(0);
					}
					listDiary.setVisibility(View.VISIBLE);
					listFriends.setVisibility(View.GONE);
					listMail.setVisibility(View.GONE);

					// 从网络取数据
					if (diaryAdapter.getCount() == 0) {
						listDiary.OnListNeedLoadMore(true);
					}

					// The list frame is hidden for diaries and shown for friends and mail.
					listFrame.setVisibility(View.GONE);
				}
			});

			btnFriends.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnDiary.setSelected(false);
					btnFriends.setSelected(true);
					btnMail.setSelected(false);

					if (listFriends.getVisibility() == View.VISIBLE) {
						listFriends.setSelection(0);
					}

					listDiary.setVisibility(View.GONE);
					listFriends.setVisibility(View.VISIBLE);
					listMail.setVisibility(View.GONE);

					// 从网络取数据
					if (friendAdapter.getCount() == 0) {
						listFriends.OnListNeedLoadMore(true);
					}

					listFrame.setVisibility(View.VISIBLE);
				}
			});

			btnMail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnDiary.setSelected(false);
					btnFriends.setSelected(false);
					btnMail.setSelected(true);

					if (listMail.getVisibility() == View.VISIBLE) {
						listMail.setSelection(0);
					}

					listDiary.setVisibility(View.GONE);
					listFriends.setVisibility(View.GONE);
					listMail.setVisibility(View.VISIBLE);

					if (mailAdapter.getCount() == 0) {
						listMail.OnListNeedLoadMore(true);
					}

					listFrame.setVisibility(View.VISIBLE);
				}
			});

		}

		// 从网络取个人信息
		network.startNetWork(HostUrlConfig.getPersonUrl(id), null);

		// 从网络取数据
		listDiary.OnListNeedLoadMore(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws text from `person` without reloading the avatar, picking up changes that other
		// screens made to the shared SysConfig.myInfo.
		setPersonView(false);
	}

	@Override
	protected void initList(boolean needRefresh) {
		super.initList(needRefresh);
		// ColorDrawable(0) is fully transparent, which removes the visible divider lines.
		list.setDivider(new ColorDrawable(0));
	}

	/**
	 * Opens any app that can pick an image; the choice returns through onActivityResult as
	 * REQCODE_SELECT_PHOTO.
	 */
	DialogInterface.OnClickListener selectphoto = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction("android.intent.action.GET_CONTENT");
			/* 取得相片后返回本画面 */
			try {
				startActivityForResult(intent, ActivityRequestCode.REQCODE_SELECT_PHOTO);
			} catch (ActivityNotFoundException e) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.not_found_imagefile));
			}
		}
	};

	/**
	 * Set when the camera is launched and read back in onActivityResult to find the photo; while
	 * it is null, a camera result is ignored.
	 */
	String photoName;
	DialogInterface.OnClickListener cameracapture = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Both folders are created if missing so the camera app has a place to write the file.
			File storageDir = Environment.getExternalStorageDirectory();
			File e9Dir = new File(storageDir.getPath() + SysConfig.SYS_PATH);
			if (!e9Dir.exists())
				e9Dir.mkdirs();
			File pictureDir = new File(storageDir.getPath() + SysConfig.PICTURE_PATH);
			if (!pictureDir.exists())
				pictureDir.mkdirs();
			// The pattern yields a 14-digit timestamp, so each capture gets its own file name
			// ending in ".jpg".
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			photoName = df.format(new Date()) + ".jpg";
			/* 取得相片后返回本画面 */
			intent.putExtra(
					android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(storageDir.getPath() + SysConfig.PICTURE_PATH,
							photoName)));
			// The camera writes the full photo to the EXTRA_OUTPUT file, and onActivityResult
			// reads it back from that same path.
			try {
				startActivityForResult(intent, ActivityRequestCode.GET_CAMERA);
			} catch (ActivityNotFoundException e) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.not_found_camera));
			}
		}
	};

	// 头像相册
	DialogInterface.OnClickListener album = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ToAlbum();
		}
	};

	/**
	 * Anonymous users get a register prompt; the own profile offers three sources and another
	 * user's avatar opens their album directly.
	 */
	private OnClickListener OnClickAvater = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.need_register));
			} else {
				// 个人空间
				if (id.equals(SysConfig.getUserId())) {
					// The label order must match the listener array order: camera, gallery, album.
					String[] names = new String[] {
							getString(R.string.camera_capture),
							getString(R.string.select_photo),
							getString(R.string.avatar_album) };
					E9Util.promptUserSelectDialog(PersonalActivity.this, "",
							names, new DialogInterface.OnClickListener[] {
									cameracapture, selectphoto, album });
				} else {
					ToAlbum();
				}
			}
		}
	};

	/**
	 * The request only asks the server; `person.userRelationshipType` changes in OnNetSuccess when
	 * the reply arrives.
	 */
	private OnClickListener OnClickFollow = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.need_register));
				return;
			}
			if (person == null) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.params_error));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("friendUserId", id);

			// Not following and the other user following you both send isAdd=true; following sends
			// false at once; being friends asks for confirmation before sending false.
			switch (person.userRelationshipType) {
			case UserRelationTypes.NO_FOLLOW: // 未关注
			case UserRelationTypes.PERSON_FOLLOW_USER: // 可关注
				params.put("isAdd", Boolean.toString(true));

				network.startNetWork(HostUrlConfig.getAddAndDeleteFollowUrl(),
						params);
				break;
			case UserRelationTypes.USER_FOLLOW_PERSON: // 已经关注
				params.put("isAdd", Boolean.toString(false));
				network.startNetWork(HostUrlConfig.getAddAndDeleteFollowUrl(),
						params);
				break;
			case UserRelationTypes.USER_PERSON_FRIENDS:
				E9Util.promptConfirmDialog(PersonalActivity.this, "",
						getString(R.string.cancel_friend),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("friendUserId", id);
								params.put("isAdd", Boolean.toString(false));
								network.startNetWork(
										HostUrlConfig.getAddAndDeleteFollowUrl(),
										params);
							}
						});
			default:
				break;

			}

		}
	};

	/**
	 * Own profile opens the mailbox; another user's profile opens a message screen for that user's
	 * ID.
	 */
	private OnClickListener OnClickMail = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.need_register));
			} else if (id.equals(SysConfig.getUserId())) {
				Intent i = new Intent();
				i.setClass(PersonalActivity.this, MailboxActivity.class);
				PersonalActivity.this.startActivity(i);
			} else {
				// 站内信
				Intent i = new Intent();
				i.putExtra(IntentKeys.ID, id);
				i.setClass(PersonalActivity.this, InteractionActivity.class);
				PersonalActivity.this.startActivity(i);
			}
		}
	};

	/**
	 * Passes `person` to the settings screen; the edited copy replaces it in onActivityResult
	 * under MODIFY_PERSONAL_SETTING.
	 */
	private OnClickListener OnClickNick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PersonalActivity.this, PersonalConfigActivity.class);
			intent.putExtra(IntentKeys.CONTENT, person);
			startActivityForResult(intent, ActivityRequestCode.MODIFY_PERSONAL_SETTING);
		}
	};

	/**
	 * 位置信息变更
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tvPosition.setText(msg.obj.toString());
		}
	};

	OnClickListener OnClickReport = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.need_register));
				return;
			}

			// The text of the chosen entry, not its index, is sent as the report reason.
			final String[] names = getResources().getStringArray(
					R.array.report_type);
			E9Util.promptUserSelectDialog(PersonalActivity.this,
					getString(R.string.report_reason), names,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("reason", names[which]);

							// OnNetSuccess shows the success toast when the response arrives.
							network.startNetWork(HostUrlConfig
									.getReportUserUrl(id), params);

						}
					});
		}
	};

	OnClickListener OnClickBlack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(PersonalActivity.this,
						getString(R.string.need_register));
			} else {
				// Removing from the blacklist is sent at once, adding asks first; the URL carries
				// the target state !isBlack, and OnNetSuccess rebuilds the same URL to match the
				// reply, so isBlack must not change in between.
				if (person.isBlack) {
					network.startNetWork(HostUrlConfig.getBlackUserUrl(id,
							!person.isBlack), null);
				} else {
					E9Util.promptConfirmDialog(PersonalActivity.this, "",
							getString(R.string.blacklist_hint),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									network.startNetWork(
											HostUrlConfig.getBlackUserUrl(id,
													!person.isBlack), null);
								}
							});
				}
			}
		}
	};

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		// Replies are told apart by exact URL equality, checked in order follow, report,
		// blacklist; any other URL falls through to the profile parse.
		if (url.equals(HostUrlConfig.getAddAndDeleteFollowUrl())) {
			// State moves on success: not following becomes following; other-follows-you becomes
			// friends and raises friendsNum on both this person and SysConfig.myInfo, e.g. 4 to 5;
			// the reverse moves lower both by one.
			switch (person.userRelationshipType) {
			case UserRelationTypes.NO_FOLLOW: // 未关注
				btnFollow.setText(getString(R.string.unfollow));
				person.userRelationshipType = UserRelationTypes.USER_FOLLOW_PERSON;
				break;
			case UserRelationTypes.USER_FOLLOW_PERSON: // 已经关注
				btnFollow.setText(getString(R.string.follow));
				person.userRelationshipType = UserRelationTypes.NO_FOLLOW;
				break;

			case UserRelationTypes.PERSON_FOLLOW_USER:
				btnFollow.setText(getString(R.string.unfollow));
				person.userRelationshipType = UserRelationTypes.USER_PERSON_FRIENDS;
				person.friendsNum++;
				SysConfig.myInfo.friendsNum++;
				break;

			case UserRelationTypes.USER_PERSON_FRIENDS:
				btnFollow.setText(getString(R.string.follow));
				person.userRelationshipType = UserRelationTypes.PERSON_FOLLOW_USER;
				person.friendsNum--;
				SysConfig.myInfo.friendsNum--;
				break;
			default:
				break;

			}

			setPersonView(false);
		} else if (url.equals(HostUrlConfig.getReportUserUrl(id))) {
			E9Util.toastSomething(this, getString(R.string.report_suc));
		} else if (url.equals(HostUrlConfig.getBlackUserUrl(id,
				!person.isBlack))) {
			// Flipped only after success; the toast then reads added or removed depending on the
			// new value.
			person.isBlack = !person.isBlack;
			setPersonView(false);
			E9Util.toastSomething(this, person.isBlack ? "加入黑名单成功" : "移出黑名单成功");
		} else {
			try {
				// A JSON error is only logged, and the finally block still wires the buttons and
				// redraws with whatever fields were parsed.
				person.parse(resultContent);

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (person != null) {
					// The follow, mail, report, blacklist and avatar buttons get their listeners
					// only here, so they do nothing until a profile reply has arrived.
					personInfoLayout.setOnClickListener(OnClickNick);
					btnSetting.setOnClickListener(OnClickNick);
					imgAvater.setOnClickListener(OnClickAvater);
					btnFollow.setOnClickListener(OnClickFollow);
					btnFunction.setOnClickListener(OnClickMail);
					btnReport.setOnClickListener(OnClickReport);
					btnBlack.setOnClickListener(OnClickBlack);
				}

				// true reloads the avatar from the freshly parsed headImgUrl.
				setPersonView(true);

			}
			// The superclass sees only profile replies, not follow, report or blacklist ones.
			super.OnNetSuccess(url, resultContent);
		}
	}

	/**
	 * Redraws all labels from `person`; setAvatar decides whether the avatar is reloaded, and the
	 * rest is cheap enough to run on every resume and count change.
	 */
	private void setPersonView(boolean setAvatar) {
		if (person != null) {
			if (setAvatar) {
				if (person.headImgUrl != null && person.headImgUrl.length() != 0) {
					// The loading image shows until ImageManager fills the view from headImgUrl;
					// an empty or null URL shows the default head.
					imgAvater.setImageResource(R.drawable.loading);
					ImageManager.getImgManager(this).GetBitmap(imgAvater,
							person.headImgUrl);
				} else {
					imgAvater.setImageResource(R.drawable.default_head_img_tn);
				}
			}

			tvNick.setText(person.nickname);
			tvSignature.setText(person.signature);

			// Counts show only when positive: diaryNum 0 gives an empty label and 12 gives "12".
			btnDiary.setText(person.diaryNum > 0 ? Integer
					.toString(person.diaryNum) : "");
			btnFriends.setText(person.friendsNum > 0 ? Integer
					.toString(person.friendsNum) : "");
			btnMail.setText(person.mailNum > 0 ? Integer
					.toString(person.mailNum) : "");
			
			if (person.syncPosition)
				tvPosition.setVisibility(View.VISIBLE);
			else
				tvPosition.setVisibility(View.GONE);

			E9Util.togglePosition(this);
			
			// For another user, the follow label comes from the relation and the position is
			// geocoded from the profile's lat and lng, only while tvPosition is still empty, so it
			// is looked up once.
			if (!id.equals(SysConfig.getUserId())) {
				switch (person.userRelationshipType) {
				case UserRelationTypes.NO_FOLLOW: // 未关注
				case UserRelationTypes.PERSON_FOLLOW_USER: // 可关注
					btnFollow.setText(getString(R.string.follow));
					btnFollow.setVisibility(View.VISIBLE);
					break;
				case UserRelationTypes.USER_FOLLOW_PERSON: // 已经关注
				case UserRelationTypes.USER_PERSON_FRIENDS:
					btnFollow.setText(getString(R.string.unfollow));
					btnFollow.setVisibility(View.VISIBLE);
					break;
				default:
					break;

				}
				
				if (person.syncPosition && tvPosition.getText().length() == 0) {
					GeocodingThread thread = new GeocodingThread(this);
					thread.startGeocoding(GeoUtils.getPoint(person.lat,
							person.lng), locationHandler, false);
				}
			} else {
				// For the own profile the device's last location is geocoded instead, and if there
				// is none the text stays empty until onLocationChanged fires.
				if (person.syncPosition && tvPosition.getText().length() == 0) {
					Location location = MyLocationManager
							.getLocationManager(this).getLocation();
					if (location != null) {
						GeocodingThread thread = new GeocodingThread(this);
						thread.startGeocoding(
								GeoUtils.getPoint(location.getLatitude(),
										location.getLongitude()), locationHandler, false);
					}
				}
				
				// Registered under the class name, the same key onDestroy uses to unregister.
				MyLocationManager.getLocationManager(this).registerListener(
						PersonalActivity.class.getName(), this);
			}

			if (!person.syncPosition) {
				tvPosition.setVisibility(View.GONE);
			} else {
				tvPosition.setVisibility(View.VISIBLE);
			}

			if (!person.isBlack) {
				btnBlack.setText("加入黑名单");
			} else {
				btnBlack.setText("移出黑名单");
			}

			// A one-shot flag: it is cleared before the diary refresh so later redraws do not
			// repeat it.
			if (SysConfig.needRefreshMyInfo) {
				SysConfig.needRefreshMyInfo = false;
				listDiary.OnListNeedRefresh();
			}
		}
	}

	/**
	 * 跳转到相册
	 */
	private void ToAlbum() {
		Intent i = new Intent();
		i.setClass(PersonalActivity.this, AvatarAlbumActivity.class);
		i.putExtra(IntentKeys.ID, id);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each result is matched to the request code of the screen that produced it.
		switch (requestCode) {
		case ActivityRequestCode.GET_CAMERA: //拍照
			// Rebuilds the path used in cameracapture, decodes the file and opens the edit dialog,
			// whose result goes to sendImage.
			if (resultCode == RESULT_OK && photoName != null) {
				File file;
				try {
					File storageDir = Environment.getExternalStorageDirectory();
					file = new File(storageDir.getPath() + SysConfig.PICTURE_PATH, photoName);
				} catch (Exception e) {
					E9Util.toastSomething(this, getString(R.string.fail_camera));
					
					e.printStackTrace();
					break;
				}
				Bitmap image = ImageUtil.getBitmap(file, 0, 0);
				startEditPhotoDlg(image);
			}
			break;
		case ActivityRequestCode.REQCODE_SELECT_PHOTO: // 相册选择图片
			// The chosen image's Uri is decoded through the ContentResolver before editing.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap image = ImageUtil.getAutoSizeBitmap(cr, uri, 0);
				startEditPhotoDlg(image);
			}
			break;
		default:
			break;
		// 2 is the request code onItemClick uses when opening a diary; a result code of 1 from
		// that screen refreshes the diary list.
		case 2:
			if (resultCode == 1) {
				listDiary.OnListNeedRefresh();
			}
			break;

		// The returned Person replaces the local one and, for the own profile, SysConfig.myInfo
		// too, so the shared copy keeps matching.
		case ActivityRequestCode.MODIFY_PERSONAL_SETTING:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				person = (Person) bundle.getSerializable(IntentKeys.CONTENT);

				if (person.id.equals(SysConfig.getUserId())) {
					SysConfig.myInfo = person;
				}

				setPersonView(true);
			}
			break;

		// A result code of 1 from a message opened in the mail list refreshes that list.
		case ActivityRequestCode.INTERACTION_ITEM:
			if (resultCode == 1) {
				listMail.OnListNeedRefresh();
			}
			break;
		}
	}

	/**
	 * The edited bitmap goes straight to sendImage for upload.
	 */
	private void startEditPhotoDlg(Bitmap image) {
		ImageUtil.startEditPhotoDlg(this, image,
				new ImageUtil.OnImageEdittedListener() {

					@Override
					public void OnImageEdited(Bitmap res) {
						sendImage(res);
					}
				});
	}

	@Override
	void refresh() {
		network.startNetWork(HostUrlConfig.getPersonUrl(id), null);
		if (listDiary.getVisibility() == View.VISIBLE) {
			listDiary.OnListNeedRefresh();
		} else if (listFriends.getVisibility() == View.VISIBLE) {
			listFriends.OnListNeedRefresh();
		} else if (listMail.getVisibility() == View.VISIBLE) {
			listMail.OnListNeedRefresh();
		}
	}

	@Override
	public void OnNetRetry(String url) {
		if (url.equals(HostUrlConfig.getAddAndDeleteFollowUrl())) {
			E9Util.toastSomething(this,
					getString(R.string.browser_network_error));
		} else {
			E9Util.promptNetworkRetry(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							network.startNetWork(
									HostUrlConfig.getPersonUrl(id), null);
						}
					}, null, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!id.equals(SysConfig.getUserId())) {
								PersonalActivity.this.finish();
							}
						}
					}, false);
		}
	}

	/**
	 * Compresses the bitmap to JPEG bytes and then recycles it, so callers must not use it
	 * afterwards.
	 */
	public void sendImage(Bitmap image) {
		if (image == null || image.isRecycled()) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageUtil.compress(image, CompressFormat.JPEG, out);
		final FormFile file = new FormFile("myfile.jpg", out.toByteArray(),
				"uploadFile", "image/jpeg");

		image.recycle();
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Sends the current nickname, signature and position flag along with the file, so the
		// profile fields are submitted together with the new avatar.
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", person.nickname);
		params.put("signature", person.signature);
		params.put("positionPermission",
				Boolean.toString(person.syncPosition));

		// A separate NetWork with its own listener, so the upload reply bypasses OnNetSuccess.
		final NetWork network = new NetWork(this);
		network.setListener(new NetWorkListener() {

			@Override
			public void OnNetFinish(int errCode, Object param) {
				dismmisDialog();
				try {
					NetworkObj obj = (NetworkObj) param;
					switch (errCode) {
					case NetWorkErrCode.NETWORK_ERRCODE_NONE:
						String jsonResult = HttpUtil.convertByteToString(obj
								.getData());
						NetworkResult result = HttpUtil
								.processToNetworkResutlt(jsonResult);
						int res = result.getResultCode();
						if (res == RespCodes.ACTION_SUCCESS) {
							// Releases the image bytes once the server accepts them, then takes
							// headImgUrl from the reply and reloads the avatar.
							file.setData(null);
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(
										result.getResultContent());
								person.headImgUrl = jsonObj.getString("headImgUrl");
								setPersonView(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							E9Util.toastSomething(PersonalActivity.this,
									getString(R.string.change_avatar_suc));
						} else {
							E9Util.promptNetworkResponseCode(result,
									PersonalActivity.this);
						}

						break;

					case NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL:
						break;
					default:
						// The retry button resends the same params and file, whose bytes are kept
						// for this; the other button releases them.
						E9Util.promptNetworkRetry(PersonalActivity.this,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										network.startNetWork(
												HostUrlConfig
														.getModifyPersonInfoUrl(),
												params, file);
									}
								}, null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										file.setData(null);
									}
								}, false);
						break;

					}

				} catch (Exception e) {
					e.printStackTrace();
					E9Util.toastSomething(PersonalActivity.this,
							getString(R.string.error));
				}
			}

			@Override
			public void OnNetStart(int errCode, Object param) {
				// Start events are handed to the activity's own OnNetStart handling.
				PersonalActivity.this.OnNetStart(errCode, param);
			}
		});
		network.startNetWork(HostUrlConfig.getModifyPersonInfoUrl(), params,
				file);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside the tab host the back key returns false without calling super, so the base
		// classes' back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInTab)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadMoreSucess(String res, View view) {
		// The diary page reply also carries diaryNum, which updates the diary tab label; a JSON
		// error leaves the count unchanged.
		if (view.equals(listDiary)) {
			try {
				JSONObject obj = new JSONObject(res);
				person.diaryNum = obj.getInt("diaryNum");
				setPersonView(false);
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void refreshSucess(String res, View view) {
		// Same as loadMoreSucess, applied to a refresh of the diary list.
		if (view.equals(listDiary)) {
			try {
				JSONObject obj = new JSONObject(res);
				person.diaryNum = obj.getInt("diaryNum");
				setPersonView(false);
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		// Paging uses the number of items already loaded as the offset: with 20 diaries shown, the
		// next request starts at 20.
		if (view.equals(listDiary)) {
			network.startNetWork(
					HostUrlConfig.getMorePersonUrl(id, diaryAdapter.getCount()),
					null);
		} else if (view.equals(listFriends)) {
			network.startNetWork(HostUrlConfig.getMoreFriendsUrl(friendAdapter
					.getCount(), id, 3), null);
		} else if (view.equals(listMail)) {
			network.startNetWork(HostUrlConfig.getMoreMailUrl(mailAdapter
					.getCount()), null);
		}
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		// A refresh starts again from offset 0; mail uses its own first-page URL.
		if (view.equals(listDiary)) {
			network.startNetWork(HostUrlConfig.getMorePersonUrl(id, 0), null);
		} else if (view.equals(listFriends)) {
			network.startNetWork(HostUrlConfig.getMoreFriendsUrl(0, id, 3), null);
		} else if (view.equals(listMail)) {
			network.startNetWork(HostUrlConfig.getMailUrl(), null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.equals(listDiary)) {
			DiaryItem item = (DiaryItem) diaryAdapter.getItem((int) id);
			if (item != null) {
				Intent i = new Intent();
				i.setClass(PersonalActivity.this, DiaryShowActivity.class);
				i.putExtra(IntentKeys.TYPE, item.diaryType);
				i.putExtra(IntentKeys.ID, item.diaryId);
				startActivityForResult(i, 2);
			}
		} else if (parent.equals(listFriends)) {
			FriendItem item = (FriendItem) friendAdapter.getItem((int) id);
			// Opening a friend passes their ID as an extra, so the new screen runs in the
			// another-user mode.
			if (item != null && item.userId != null && item.userId.length() > 0) {
				Intent i = new Intent();
				i.setClass(PersonalActivity.this, PersonalActivity.class);
				i.putExtra(IntentKeys.ID, item.userId);
				startActivity(i);
			}
		} else if (parent.equals(listMail)) {
			MailItem item = (MailItem) mailAdapter.getItem((int) id);
			if (item != null && item.id != null && item.id.length() > 0) {
				Intent i = new Intent();
				i.putExtra(IntentKeys.ID, item.id);
				i.setClass(PersonalActivity.this, InteractionActivity.class);

				startActivityForResult(i, ActivityRequestCode.INTERACTION_ITEM);

				// An unread mail is marked read and mailNum lowered at once, e.g. 3 to 2, before
				// the message screen answers.
				if (!item.isRead) {
					item.isRead = true;
					person.mailNum--;
					setPersonView(false);
					mailAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Uses the same key as the registration in setPersonView.
		MyLocationManager.getLocationManager(this).unregisterListener(
				PersonalActivity.class.getName());
		super.onDestroy();
		// A user id of "0" returns from onCreate before the adapters are made.
		if (diaryAdapter != null)
			diaryAdapter.clean();
		if (friendAdapter != null && mailAdapter != null) {
			friendAdapter.clean();
			mailAdapter.clean();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Unlike setPersonView, every new fix is geocoded again and overwrites the position text.
		if (person.syncPosition) {
			GeocodingThread thread = new GeocodingThread(this);
			thread.startGeocoding(GeoUtils.getPoint(location.getLatitude(), location.getLongitude()), locationHandler, false);
		}
	}

	/**
	 * The provider callbacks are required by LocationListener and have no effect here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
