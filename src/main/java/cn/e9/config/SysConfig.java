/*
 * Holds app-wide settings and session state as static fields that any class can read or write:
 * handlers, storage paths, HTTP and push settings, the signed-in user's info and diary editing
 * state. setGlobalContext has to run before the display and version getters are useful. It stores
 * the Context those getters read, and it replaces the push, position, image-size and auto-load
 * defaults with values from the preference store. getLcdWidth, getLcdHeight and getVersionCode
 * cache their first nonzero result; until a context is set they return 0 and try again on the next
 * call.
 */
package cn.e9.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import cn.e9.MainTabActivity;
import cn.e9.R;
import cn.e9.common.MyPreferenceSettings;
import cn.e9.model.Diary;
import cn.e9.model.Person;
import cn.e9.service.E9Notification;
import cn.e9.util.E9Util;

public class SysConfig {

	/**
	 * getGlobalContext reads this as a second source of an application context when no context has
	 * been stored.
	 */
	public static MainTabActivity mainActivity;
	
	public static Handler mainTabHandler;
	
	public static Handler startupHandler;
	
	// 初始化Handler的消息
	public final static int MSG_TO_FRIENDS_TAB = 0;
	public final static int MSG_LOGOUT = 1;
	public final static int MSG_TO_CITY = 2;
	public final static int MSG_EXIT = 3;

	// EXT目录下的系统目录
	public final static String SYS_PATH = "/9E";

	// 1、头像和照片保存的路径
	public final static String PICTURE_PATH = SYS_PATH + "/Pictures";
	public final static String TEMP_PHOTO_PATH = SYS_PATH + "/TempPhoto";
	public final static String TEMP_PHOTO_NAME = "9etemp.jpg";

	// 2、声音录音文件保存的路径
	public final static String RECORD_PATH = SYS_PATH + "/Records";

	// 3、完成下载后保存的路径
	public final static String DOWNLOAD_RECORD_PATH = SYS_PATH
			+ "/DownloadRecords";

	// 4、http参数
	public static final int HTTP_CONNECT_TIMEOUT = 40000;
	/**
	 * Uploads get 60000, which is one and a half times the 40000 used for connecting and for
	 * requests.
	 */
	public static final int HTTP_REQUEST_TIMEOUT = 40000;
	public static final int HTTP_UPLOAD_TIMEOUT = 60000;

	// Push配置
	public static E9Notification notification;
	/**
	 * These defaults apply until setGlobalContext reads stored preferences. The preference
	 * defaults there hold the same values (120 * 1000 is the "120000" string, and 640 is "640"),
	 * so an empty store leaves them unchanged.
	 */
	public static boolean POS_ENABLE = true;
	public static long PUSH_TIME_INTERVAL = 120 * 1000;
	public static boolean PUSH_SOUND = true;
	public static boolean PUSH_LIGHT = true;
	public static boolean PUSH_VIBRATE = true;
	public static int IMG_MAX_WIDTH = 640;
	public static boolean savePassword = false;
	public static boolean autoLogin = false;

	/**
	 * Only setGlobalContext assigns this. getLcdWidth, getLcdHeight and getVersionCode return 0
	 * while it is null.
	 */
	private static Context globalContext = null;
	private static int lcdWidth = 0;
	private static int lcdHeight = 0;
	private static int versionCode = 0;
	/**
	 * Starts as "0", the same string as E9Constants.ANONYMOUS_ID, until setUserId replaces it.
	 */
	private static String userId = "0";

	// 临时日记状态
	public static Diary editDiary = null;
	public static Diary currentDiary = null;
	public static View diaryLayout = null;

	/**
	 * Created when the class loads, so setGlobalContext can write myInfo.syncPosition without a
	 * null check.
	 */
	public static Person myInfo = new Person();
	
	/**
	 *  我的信息是否需要刷新
	 */
	public static boolean needRefreshMyInfo = false;

	public static boolean anonymous = false;
	public static boolean offline = false;

	public static boolean isWap = false;
	
	/**
	 * 是否自动加载更多
	 */
	public static boolean autoLoadMore = true;

	public static void setGlobalContext(Context context) {
		// 获取系统参数设置
		SysConfig.globalContext = context;
		// If the preference store is null, every setting below keeps its current value.
		SharedPreferences preference = MyPreferenceSettings
				.getPreferenceSettings();
		if (preference != null) {
			SysConfig.POS_ENABLE = preference.getBoolean(context
					.getString(R.string.config_pos_enable), true);
			// The interval and image width are stored as strings. A stored value that is not a
			// number makes parseLong or parseInt throw NumberFormatException out of this method,
			// and the settings assigned before it keep their new values.
			SysConfig.PUSH_TIME_INTERVAL = Long.parseLong(preference
					.getString(context.getString(R.string.config_push_time),
							"120000"));
			SysConfig.PUSH_SOUND = preference.getBoolean(context
					.getString(R.string.config_push_sound), true);
			SysConfig.PUSH_LIGHT = preference.getBoolean(context
					.getString(R.string.config_push_light), true);
			SysConfig.PUSH_VIBRATE = preference.getBoolean(context
					.getString(R.string.config_push_vibrate), true);
			SysConfig.IMG_MAX_WIDTH = Integer.parseInt(preference.getString(
					context.getString(R.string.config_img_size), "640"));
			SysConfig.myInfo.syncPosition = preference.getBoolean(context
					.getString(R.string.config_pos_sync), true);
			SysConfig.autoLoadMore = preference.getBoolean(context
					.getString(R.string.config_auto_loadmore), true);
		}
	}

	public static Context getGlobalContext() {
		// When no context is stored but mainActivity is set, E9Util.init is called with the
		// activity's application context. The method then returns whatever globalContext holds
		// after that call.
		if( globalContext == null && mainActivity != null){
			E9Util.init(mainActivity.getApplicationContext());
		}
		
		return globalContext;
	}

	public static int getLcdWidth() {
		if (lcdWidth != 0) {
			return lcdWidth;
		} else {
			// With no context the width stays 0. Zero means "not read yet", so it is not cached
			// and the next call tries again.
			if (globalContext != null) {
				// The width is cached the first time, so a later rotation does not
				// change the returned value.
				DisplayMetrics dm = globalContext.getResources().getDisplayMetrics();

				lcdWidth = dm.widthPixels;
			}
			return lcdWidth;
		}
	}

	/**
	 * Same caching as getLcdWidth, with the height taken from the same DisplayMetrics.
	 */
	public static int getLcdHeight() {
		if (lcdHeight != 0) {
			return lcdHeight;
		} else {
			if (globalContext != null) {
				DisplayMetrics dm = globalContext.getResources().getDisplayMetrics();

				lcdHeight = dm.heightPixels;
			}
			return lcdHeight;
		}
	}

	public static int getVersionCode() {
		if (versionCode != 0) {
			return versionCode;

		} else {
			if (globalContext != null) {

				// 获取packagemanager的实例
				PackageManager packageManager = globalContext
						.getPackageManager();
				PackageInfo packInfo;
				// The app looks itself up by its own package name. If NameNotFoundException is
				// thrown, versionCode stays 0, so the lookup is repeated on every later call.
				try {
					packInfo = packageManager.getPackageInfo(globalContext
							.getPackageName(), 0);
					versionCode = packInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			return versionCode;
		}
	}

	/**
	 * Any string is stored as given, including null or an empty string.
	 */
	public static void setUserId(String userId) {
		SysConfig.userId = userId;
	}

	public static String getUserId() {
		return SysConfig.userId;
	}

	public static String getAboutUrl() {
		return "file:///android_asset/aboutus.html";
	}

	public static boolean isSavePassword() {
		return savePassword;
	}

	public static void setSavePassword(boolean savePassword) {
		SysConfig.savePassword = savePassword;
	}

	public static boolean isAutoLogin() {
		return autoLogin;
	}

	public static void setAutoLogin(boolean autoLogin) {
		SysConfig.autoLogin = autoLogin;
	}

	/**
	 * @param autoLoadMore the autoLoadMore to set
	 */
	public static void setAutoLoadMore(boolean autoLoadMore) {
		SysConfig.autoLoadMore = autoLoadMore;
	}

}
