package cn.e9;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.CloverTags;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.PreferencesConstant;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.service.PushService;
import cn.e9.util.E9Util;

import org.json.JSONException;

/***
 * 主界面: 首页, 记录, 我
 * 
 */
public class MainTabActivity extends TabActivity {
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SysConfig.getGlobalContext() == null) {
			E9Util.init(getApplicationContext());
		}
		SysConfig.mainActivity = this;
		SysConfig.mainTabHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SysConfig.MSG_TO_FRIENDS_TAB:
					tabHost.setCurrentTabByTag("friends");
					break;
				case SysConfig.MSG_TO_CITY:
					// The city opens over the hall, on the home tab.
					tabHost.setCurrentTabByTag("home");
					startActivity(new Intent(MainTabActivity.this, CityActivity.class));
					break;
				case SysConfig.MSG_LOGOUT:
					MyPreferenceSettings.getPreferenceSettings(MainTabActivity.this)
							.getSettings().edit().putBoolean(PreferencesConstant.AUTO_LOGIN, false)
							.putString(PreferencesConstant.USER_ID, "0").commit();
					SysConfig.setAutoLogin(false);
					SysConfig.setUserId("0");
					Intent i = new Intent();
					i.setClass(MainTabActivity.this, StartupActivity.class);
					startActivity(i);
					finish();
					break;
				case SysConfig.MSG_EXIT:
					finish();
					E9Util.clean(getApplicationContext());
					E9Util.killProcess(MainTabActivity.this);
					break;
				}
			}
		};

		setContentView(R.layout.tab);
		tabHost = getTabHost();
		addTab("home", R.string.home, R.drawable.ic_tab_home, HallActivity.class);
		addTab("record", R.string.record, R.drawable.ic_tab_record,
				DiaryHomeActivity.class);
		// For a guest the service's thread ends by itself; SysConfigActivity resets it, so it must have run.
		startService(new Intent(this, PushService.class));
		// A guest has no space of his own; the me tab would only show params_error.
		if (!SysConfig.anonymous) {
			addTab("friends", R.string.friends, R.drawable.button_friends, FriendsActivity.class);
			addTab("me", R.string.me, R.drawable.ic_tab_me, PersonalActivity.class);
			loadCloverTags();
		}
	}

	private void addTab(String tag, int label, int icon, Class<?> cls) {
		TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.text_tab_indicator, null);
		indicator.setText(label);
		indicator.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, cls)));
	}

	/**
	 * The tags used before, offered again when writing a clover diary.
	 */
	private void loadCloverTags() {
		NetWork network = new NetWork(this);
		network.setListener(new NetWorkListener() {
			public void OnNetStart(int errCode, Object param) {
			}

			public void OnNetFinish(int errCode, Object param) {
				if (errCode != NetWorkErrCode.NETWORK_ERRCODE_NONE)
					return;
				NetworkResult result = HttpUtil.processToNetworkResutlt(HttpUtil
						.convertByteToString(((NetworkObj) param).getData()));
				try {
					if (result.getResultCode() == RespCodes.ACTION_SUCCESS)
						CloverTags.parse(result.getResultContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		network.startNetWork(HostUrlConfig.getCloverTagsUrl(), null);
	}

	/**
	 * A guest goes back to the start screen, which then opens its register form.
	 */
	private void toRegister() {
		if (SysConfig.startupHandler != null) {
			SysConfig.startupHandler.sendEmptyMessage(0);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SysConfig.anonymous) {
				toRegister();
			} else {
				E9Util.promptConfirmDialog(this, getString(R.string.quit),
						getString(R.string.quit_prompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SysConfig.mainTabHandler
										.sendEmptyMessage(SysConfig.MSG_EXIT);
							}
						});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			Activity current = getCurrentActivity();
			if (current instanceof BaseActivity) {
				((BaseActivity) current).refresh();
			}
			return true;
		case R.id.menu_setting:
			i.setClass(this, SysConfigActivity.class);
			break;
		case R.id.menu_official:
			i.setClass(this, PersonalActivity.class);
			i.putExtra(IntentKeys.ID, E9Constants.OFFICIAL_ID);
			break;
		case R.id.menu_search:
			i.setClass(this, SearchActivity.class);
			break;
		case R.id.menu_feedback:
			i.setClass(this, SubmitAdviceActivity.class);
			break;
		case R.id.menu_logout:
			if (SysConfig.anonymous) {
				toRegister();
			} else {
				E9Util.promptConfirmDialog(this, getString(R.string.logout),
						getString(R.string.logout_confirm_prompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SysConfig.mainTabHandler
										.sendEmptyMessage(SysConfig.MSG_LOGOUT);
							}
						});
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;
	}

	@Override
	protected void onDestroy() {
		stopService(new Intent(this, PushService.class));
		SysConfig.mainActivity = null;
		SysConfig.mainTabHandler = null;
		super.onDestroy();
	}
}
