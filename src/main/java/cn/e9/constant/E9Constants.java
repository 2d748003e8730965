/*
 * Shared app constants: log tag, text length limits and patterns, date formats and fixed user ids.
 * Interface fields are implicitly public, static and final.
 */
package cn.e9.constant;

import java.text.SimpleDateFormat;

/**
 * 应用常量设置
 *
 */
public interface E9Constants {
	String LOGTAG = "9E";

	/**
	 * 10000.0 lies outside any valid latitude or longitude, so it can mark a missing coordinate.
	 */
	double LNG_LAT_NONE = 10000.0;

	String emailReg = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";

	int PROGRESS_DIALOG_KEY = 0;

	int CLOVER_MAX = 50;
	int MOOD_MAX = 140;
	int NICK_MIN = 2;
	int NICK_MAX = 10;
	String nickReg = "[a-zA-Z0-9_\u4e00-\u9fa5\\s]+";
	String passwordReg = "[A-Za-z0-9]+";
	int CLIENT_TYPE = 1;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss-SSS");
	SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
	
	
	/**
	 * 离线日记用户身份
	 */
	String OFFLINE = "offline";
	String ANONYMOUS_ID = "0";
	String OFFICIAL_ID = "1";
}
