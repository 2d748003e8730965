/*
 * String keys for stored settings and flags. USER_NAME, USER_ID and USER_PASSWORD hold the same
 * strings as ParamName's USER_NAME, USER_ID and PASSWORD.
 */
package cn.e9.constant;

public interface PreferencesConstant {
	/**
	 * preferences
	 */
	String PREFS_NAME = "9e.cn";
	String AUTO_LOGIN = "autoLogin";
	String AUTO_LOADMORE = "autoLoadMore";
	String SAVE_PASSWORD = "savePassword";
	String USER_NAME = "username";
	String USER_ID = "userId";
	String USER_PASSWORD = "password";
	/** 首次安装启动 */
	String FIRST_LAUNCH_9E = "firstLaunch9E";
	/** 首次进入新建日记 */
	String FIRST_LAUNCH_NEWDIARY = "firstLaunch";
	/** 首次进入个人墙 */
	String FIRST_FRIEND_WALL = "firstFriendWall";
	/** 同步到各平台 */
	String[] DIARY_SYNC = { "diarySyncSina", "diarySyncDouban", "diarySyncQQ",
			"diarySyncRenren", "diarySyncKaixin" };
	/**
	 * The array references are final, but their elements can be reassigned, which would change
	 * them for every reader. DIARY_SYNC has five entries and RECENT_TAGS has four.
	 */
	String[] RECENT_TAGS = { "tag1", "tag2", "tag3", "tag4" };
	/**
	 * LAST_LAT and LAST_LNG use snake_case strings, unlike the camelCase keys around them.
	 */
	String LAST_LAT = "last_lat";
	String LAST_LNG = "last_lng";
	String PUSH_TIME_INTERVAL = "pushTimeInterval";
	
	/**
	 * 应用设置选项：点点草：全部/好友/私密
	 */
	String DIARY_PERMISSION = "diaryPermission";
	
	/**
	 * 应用设置选项：创建草稿自动标示位置信息
	 */
	String DIARY_APPEND_POSITION = "diaryAppendPosition";
	
	String LATEST_VERSION = "latestVersion";
	
	String LATEST_VERSION_DESCRIPTION = "latestVersionDescription";
	
	String LATEST_VERSION_URL = "latestVersionUrl";
	
	String IS_LATEST_VER = "isLatestVersion";
}
