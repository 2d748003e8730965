/*
 * Holds the diary settings as static fields and moves them to and from the shared preferences
 * returned by MyPreferenceSettings. init fills the fields from stored values, falling back to
 * defaults, and save, saveShare and saveRecentTags write them back. When no preferences object is
 * available, each method leaves storage untouched and the fields keep their in-memory values. The
 * SINA to KAIXIN constants index both diarySync and the per-platform preference keys.
 */
package cn.e9.config;

import android.content.SharedPreferences;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.constant.CloverTags;
import cn.e9.constant.PreferencesConstant;

public class DiaryConfig {

	/**
	 * Indices into diarySync, syncType and PreferencesConstant.DIARY_SYNC; TOTAL_SYNC is their
	 * count.
	 */
	public static final int SINA = 0;
	public static final int QQ = 1;
	public static final int DOUBAN = 2;
	public static final int RENREN = 3;
	public static final int KAIXIN = 4;
	public static final int TOTAL_SYNC = 5;
	
	public static final String[] syncType = {"sina", "qq", "douban", "renren", "kaixin"};
	
	public static final int DIARY_PERMISSION_UNSPECIFIED = -1;
	public static final int DIARY_PUBLIC = 0;
	public static final int DIARY_ONLY_FRIEND = 1;
	public static final int DIARY_ONLY_ME = 2;
	
	public static final int DIARY_SYNC_UNVERIFIED = 0; //未验证的状态0
	public static final int DIARY_SYNC_CLOSED = 1; //服务器验证通过(同时代表用户没有同步)
	public static final int DIARY_SYNC_OPEN = 2; //设置为同步（只有在验证合格的时候才可以是同步的）
	
	/**
	 * Compared with the DIARY_ permission values; 0 is DIARY_PUBLIC, which is also the default
	 * init uses.
	 */
	public static int diaryPermmison = 0;
	
	/*
	 * 增加位置信息 默认有
	 */
	public static boolean diaryAppendPosition = true;
	
	/*
	 * 0 设置未验证的
	 * 1 设置关闭同步 
	 * 2 设置开启同步
	 */
	public static int[] diarySync = new int[TOTAL_SYNC];

	/**
	 * Four recent tags, replaced in init by stored values or by CloverTags.defaultTags.
	 */
	public static String[] recentTags = { "", "", "", "" };
	
    public static void init(){
    	SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
    	if (settings != null) {
			diaryPermmison = settings.getInt(PreferencesConstant.DIARY_PERMISSION, DIARY_PUBLIC);
			diaryAppendPosition = settings.getBoolean(PreferencesConstant.DIARY_APPEND_POSITION, true);
			for (int i = 0; i < TOTAL_SYNC; ++i) {
				diarySync[i] = settings.getInt(PreferencesConstant.DIARY_SYNC[i], DIARY_SYNC_UNVERIFIED);
			}
			for (int j = 0; j < 4; j++) {
				recentTags[j] = settings.getString(PreferencesConstant.RECENT_TAGS[j], CloverTags.defaultTags[j]);
			}
		}
    }
    
    public static void save() {
    	SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PreferencesConstant.DIARY_PERMISSION, diaryPermmison);
			editor.putBoolean(PreferencesConstant.DIARY_APPEND_POSITION, diaryAppendPosition);
			for (int i = 0; i < TOTAL_SYNC; i++) {
				editor.putInt(PreferencesConstant.DIARY_SYNC[i], diarySync[i]);
			}
			// commit writes synchronously, and its success result is not checked.
			editor.commit();
		}
		// Runs even when the preferences object was null, but it checks again itself, and the tags
		// go through a separate commit.
		saveRecentTags();
    }
    
    /**
     * Writes only the sync state of one platform, type being a SINA to KAIXIN index.
     */
    public static void saveShare(int type) {
    	SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PreferencesConstant.DIARY_SYNC[type], diarySync[type]);
			editor.commit();
		}
    }
    
    public static void saveRecentTags() {
		SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			for (int i = 0; i < 4; i ++) {
				editor.putString(PreferencesConstant.RECENT_TAGS[i], recentTags[i]);
			}
			editor.commit();
		}
	}
}
