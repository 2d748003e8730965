/*
 * Shows and changes the diary posting settings: whether to attach and report the location, the
 * maximum upload image width, and sync to five external accounts. Each sync target has a row of
 * button, title, prompt and checkbox, kept in parallel arrays whose index also selects
 * DiaryConfig.diarySync and DiaryConfig.syncType, so they must all stay in the same order. A
 * target moves between unverified, closed and open. The button starts verification or, after a
 * confirm, drops the stored token and verifies again; the checkbox switches a verified target
 * between open and closed; verification results come back through OnOAuthSuc and OnOAuthFail.
 * modifySyncBtnState redraws a row from its state after each change, and the back key saves
 * DiaryConfig and closes the screen.
 */
package cn.e9;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.DiaryConfig;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.map.MyLocationManager;
import cn.e9.network.NetWork;
import cn.e9.share.activity.BasicActivity;
import cn.e9.share.activity.OAuthActivity;
import cn.e9.share.oauth.OAuthConstants;
import cn.e9.util.E9Util;
import cn.e9.util.SyncParamsProvider;

public class DiaryConfigActivity extends OAuthActivity {
	TextView btnGPS;
	CheckBox checkPos;
	Button btnSave;
	TextView btnImgSize;

	/**
	 * One slot per sync target, filled in onCreate from the id arrays below at the same index.
	 */
	Button[] btnSync = new Button[5];
	TextView[] txtSyncTitle = new TextView[5];
	TextView[] txtSyncPrompt = new TextView[5];
	CheckBox[] checkSync = new CheckBox[5];

	/**
	 * Layout ids in target order; each of the four id arrays must list the targets in the same
	 * order as DiaryConfig.syncType.
	 */
	int[] sync_btn_id = { R.id.btn_diarysync_sina, R.id.btn_diarysync_qq,
			R.id.btn_diarysync_douban, R.id.btn_diarysync_renren,
			R.id.btn_diarysync_kaixin };
	int[] sync_txt_id = { R.id.txt_diarysync_sina, R.id.txt_diarysync_qq,
			R.id.txt_diarysync_douban, R.id.txt_diarysync_renren,
			R.id.txt_diarysync_kaixin };

	int[] sync_txt_prompt_id = { R.id.txt_diarysync_sina_prompt,
			R.id.txt_diarysync_qq_prompt, R.id.txt_diarysync_douban_prompt,
			R.id.txt_diarysync_renren_prompt, R.id.txt_diarysync_kaixin_prompt };

	int[] sync_check_id = { R.id.check_diarysync_sina, R.id.check_diarysync_qq,
			R.id.check_diarysync_douban, R.id.check_diarysync_renren,
			R.id.check_diarysync_kaixin };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diary_config_new);

		checkPos = (CheckBox) findViewById(R.id.check_config_pos);
		checkPos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TogglePos(isChecked);
			}
		});
		// The listener is attached first, so this call runs TogglePos whenever the stored setting
		// differs from the checkbox state in the layout.
		checkPos.setChecked(SysConfig.POS_ENABLE);
		
		btnGPS = (TextView) findViewById(R.id.btn_config_gps);
		btnGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		btnImgSize = (TextView) findViewById(R.id.btn_config_imgsize);
		final String[] imgSizeText = getResources().getStringArray(
				R.array.img_size);
		final String[] imgSizeValue = getResources().getStringArray(
				R.array.img_size_value);
		// Finds the size entry whose value equals the current width; if none matches, the label
		// keeps its layout text. Both arrays are read at the same index, so they must share length
		// and order, and each value must parse as an integer.
		int i;
		for (i = 0; i < imgSizeValue.length; i++) {
			if (SysConfig.IMG_MAX_WIDTH == Integer.parseInt(imgSizeValue[i])) {
				btnImgSize.setText("上传图片大小:" + imgSizeText[i]);
				break;
			}
		}
		btnImgSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				E9Util.promptUserSelectDialog(DiaryConfigActivity.this,
						"上传图片大小", imgSizeText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the position of the tapped label, used as the index
								// into both size arrays.
								setImgSize(which);
							}
						});
			}
		});

		// 恢复默认配置按钮
		btnFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reset turns location on and syncs the checkbox to it, then selects size entry 1.
				// It opens each closed target while unverified ones stay as they are, and redraws
				// all rows.
				TogglePos(true);
				checkPos.setChecked(SysConfig.POS_ENABLE);
				setImgSize(1);
				int i;
				for (i = 0; i < 5; i++) {
					if (DiaryConfig.diarySync[i] == DiaryConfig.DIARY_SYNC_CLOSED)
						DiaryConfig.diarySync[i] = DiaryConfig.DIARY_SYNC_OPEN;
				}
				modifySyncBtnState();

			}
		});

		for (i = 0; i < 5; i++) {
			btnSync[i] = (Button) findViewById(sync_btn_id[i]);
			txtSyncTitle[i] = (TextView) findViewById(sync_txt_id[i]);
			txtSyncPrompt[i] = (TextView) findViewById(sync_txt_prompt_id[i]);
			checkSync[i] = (CheckBox) findViewById(sync_check_id[i]);

			// A final copy of i, so each listener below keeps its own row index.
			final int j = i;
			btnSync[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An unverified target starts verification at once. A verified one first asks
					// for confirmation, then deletes the stored token, marks the row unverified,
					// saves that state, redraws it and verifies again.
					switch (DiaryConfig.diarySync[j]) {
					case DiaryConfig.DIARY_SYNC_UNVERIFIED:
						verifySync(j);
						break;
					case DiaryConfig.DIARY_SYNC_CLOSED:
					case DiaryConfig.DIARY_SYNC_OPEN:
						E9Util.promptConfirmDialog(DiaryConfigActivity.this,
								DiaryConfigActivity.this
										.getString(R.string.prompt),
								DiaryConfigActivity.this
										.getString(R.string.re_sync_prompt),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										SyncParamsProvider
												.getSyncParamsProvider(
														DiaryConfigActivity.this)
												.deleteParams(
														OAuthConstants
																.getTokenName(j));
										DiaryConfig.diarySync[j] = DiaryConfig.DIARY_SYNC_UNVERIFIED;
										DiaryConfig.saveShare(j);
										modifySyncBtnState(j);

										// 开始认证
										verifySync(j);
									}
								});
						break;
					default:
						break;
					}

				}
			});

			// 监听同步文字
			txtSyncTitle[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnSync[j].performClick();
				}
			});
			txtSyncPrompt[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnSync[j].performClick();
				}
			});

			checkSync[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					boolean isChecked = check.isChecked();

					// Opening needs a verified target; any other click stores CLOSED, and the row
					// is then redrawn from that state. This change is only written out when
					// DiaryConfig.save() runs on the back key.
					if (isChecked && DiaryConfig.diarySync[j] != DiaryConfig.DIARY_SYNC_UNVERIFIED) {
						DiaryConfig.diarySync[j] = DiaryConfig.DIARY_SYNC_OPEN;
					} else {
						DiaryConfig.diarySync[j] = DiaryConfig.DIARY_SYNC_CLOSED;
					}
					modifySyncBtnState(j);
				}
			});

		}
		// Draws all five rows from their loaded states once every view has been found.
		modifySyncBtnState();

		try {
			// When opened with TYPE "edit", the share container is hidden; without extras or that
			// key, the exception is swallowed and everything stays visible.
			if (getIntent().getExtras().getString(IntentKeys.TYPE)
					.equals("edit")) {
				for (i = 0; i < 5; i++) {
					(findViewById(R.id.diary_config_share_container))
							.setVisibility(View.INVISIBLE);

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Writes the choice to preferences when they are available, but always updates both static
	 * flags. Turning it off stops location updates and sends the no-position value for both
	 * coordinates to the server; turning it on starts updates again.
	 */
	protected void TogglePos(boolean isChecked) {
		SharedPreferences settings = MyPreferenceSettings
				.getPreferenceSettings();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(this.getString(R.string.config_pos_enable),
					isChecked);
			editor.commit();
		}
		SysConfig.POS_ENABLE = isChecked;
		DiaryConfig.diaryAppendPosition = isChecked;
		
		//开启或者关闭
		if (!SysConfig.POS_ENABLE) {
			MyLocationManager.getLocationManager(this).stopUpdateLocation();
			// 重置服务器数值
			NetWork network = new NetWork(this);
			network.startNetWork(HostUrlConfig.getUpdateUserPositionUrl(E9Constants.LNG_LAT_NONE, E9Constants.LNG_LAT_NONE), null);
			
		} else {
			MyLocationManager.getLocationManager(this).startUpdateLocation(); // 开启gps定位
		}

	}

	/**
	 * which must be a valid index into both size arrays; the value string is persisted and parsed
	 * into SysConfig.IMG_MAX_WIDTH, and the label is refreshed to match.
	 */
	void setImgSize(int which) {
		final String[] imgSizeText = getResources().getStringArray(
				R.array.img_size);
		final String[] imgSizeValue = getResources().getStringArray(
				R.array.img_size_value);
		SharedPreferences settings = MyPreferenceSettings
				.getPreferenceSettings();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(this.getString(R.string.config_img_size),
					imgSizeValue[which]);
			editor.commit();
		}
		btnImgSize.setText("上传图片大小:" + imgSizeText[which]);
		SysConfig.IMG_MAX_WIDTH = Integer.parseInt(imgSizeValue[which]);

	}

	/**
	 * The first three targets authenticate through InitService, inherited from OAuthActivity. The
	 * others open BasicActivity with the auth type and report back to onActivityResult under
	 * REQCODE_AUTH.
	 */
	private void verifySync(int type) {
		// 认证
		if (type < 3) {
			InitService(DiaryConfig.syncType[type]);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BasicActivity.class);

			intent.putExtra(IntentKeys.AUTH_TYPE, DiaryConfig.syncType[type]);
			startActivityForResult(intent, ActivityRequestCode.REQCODE_AUTH);
		}
	}

	/**
	 * Maps a target's state onto its row. Unverified shows an unselected button and a disabled,
	 * unchecked box; closed and open show a selected button and an enabled box, unchecked or
	 * checked, each with its own prompt. An unknown state leaves the row as it was.
	 */
	public void modifySyncBtnState(int i) {

		switch (DiaryConfig.diarySync[i]) {
		case DiaryConfig.DIARY_SYNC_UNVERIFIED:
			btnSync[i].setSelected(false);
			checkSync[i].setEnabled(false);
			checkSync[i].setChecked(false);
			txtSyncPrompt[i]
					.setText(this.getString(R.string.click_to_verify));
			break;
		case DiaryConfig.DIARY_SYNC_CLOSED:
			btnSync[i].setSelected(true);
			checkSync[i].setEnabled(true);
			checkSync[i].setChecked(false);
			txtSyncPrompt[i].setText(this.getString(R.string.click_to_sync));

			break;
		case DiaryConfig.DIARY_SYNC_OPEN:
			btnSync[i].setSelected(true);
			checkSync[i].setEnabled(true);
			checkSync[i].setChecked(true);
			txtSyncPrompt[i]
					.setText(this.getString(R.string.click_not_to_sync));
			break;
		default:
			break;
		}
	}

	public void modifySyncBtnState() {
		for (int i = 0; i < 5; i++) {
			modifySyncBtnState(i);
		}
	}

	public void save() {
		DiaryConfig.save();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back saves all sync states through DiaryConfig.save() before closing; other keys keep
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.save();
			this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.d("9E", "on activity result");

		// The auth type comes back in the result's extras, and a result without data is dropped.
		// RESULT_OK counts as success and RESULT_CANCELED as failure; any other code is ignored.
		switch (requestCode) {
		case ActivityRequestCode.REQCODE_AUTH: {

			String type_in;
			try {
				type_in = data.getExtras()
						.getString(IntentKeys.AUTH_TYPE);
				
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
			if (resultCode == RESULT_OK) {
				OnOAuthSuc(type_in);
			} else if (resultCode == RESULT_CANCELED) {

				OnOAuthFail(type_in);
			}
		}
		default:
			break;
		}
	}

	@Override
	protected void OnOAuthFail(String authType) {

		// The auth type string is matched against DiaryConfig.syncType to find the row, and a type
		// that matches none changes nothing. Failure resets that target to unverified and saves
		// it.
		outer: {
			int i;
			for (i = 0; i < 5; i++) {
				if (authType.equals(DiaryConfig.syncType[i])) {
					E9Util.toastSomething(this, this.getString(R.string.auth_fail));
					DiaryConfig.diarySync[i] = DiaryConfig.DIARY_SYNC_UNVERIFIED;
					DiaryConfig.saveShare(i);

					modifySyncBtnState(i);

					break outer;
				}

			}
		}
	}

	@Override
	protected void OnOAuthSuc(String authType) {
		// On success, the matched target becomes open and is saved, and its row is redrawn in the
		// checked state.
		outer: {
			int i;
			for (i = 0; i < 5; i++) {
				if (authType.equals(DiaryConfig.syncType[i])) {
					E9Util.toastSomething(this, this.getString(R.string.auth_suc));

					DiaryConfig.diarySync[i] = DiaryConfig.DIARY_SYNC_OPEN;
					DiaryConfig.saveShare(i);

					btnSync[i].setSelected(true);
					checkSync[i].setEnabled(true);
					checkSync[i].setChecked(true);

					modifySyncBtnState(i);
					break outer;
				}

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
