/*
 * Key names for a radio channel and its voice entries, including listener and play counts and the
 * diary they belong to.
 */
package cn.e9.constant.jsonformat;

public class Radio {
	public static final String CHANNEL_ID = "channelId";
	/**
	 * TITLE holds the text nickname, not title.
	 */
	public static final String TITLE = "nickname";
	/**
	 * Same text as BaseDiaryDetail.OWN_USER_ID.
	 */
	public static final String OWNER_ID = "ownUserId";
	public static final String LEFT_IMG_URL = "leftImgUrl";
	public static final String IS_COLLECTED="isCollected";
	public static final String DESCRIPTION="description";
	public static final String LISTENER_NUM="listenerNum";
	public static final String VOICE_NUM="voiceNum";
	public static final String VOICE_PLAY_TIME="voicePlayTime";
	public static final String VOICE_PLAY_NUM = "voicePlayNum";
	public static final String VOICE_TITLE = "voiceTitle";
	public static final String VOICE_URL = "voiceUrl";
	public static final String DIARY_ID = "diaryId";
	public static final String DIARY_TYPE = "diaryType";

}
