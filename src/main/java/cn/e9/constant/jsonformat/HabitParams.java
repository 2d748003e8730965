/*
 * Key names for a habit record: its owner and image, title, time span, status fields, joined
 * users, and the viewer's follow, own and join flags.
 */
package cn.e9.constant.jsonformat;

public class HabitParams {
	public static final String HABIT_ID = "habitId";
	public static final String USER_ID = "userId";
	public static final String HABIT_IMG_URL = "habitImgUrl";
	public static final String TITLE = "title";
	/**
	 * The text is headImgTNUrl, the same key PersonPage.HEAD_IMG_TN_URL holds.
	 */
	public static final String HEAD_IMG_URL = "headImgTNUrl";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String TIME_SPAN_STR = "timeSpanStr";
	public static final String CREATE_TIME_STR = "createTimeStr";
	public static final String DESCRIPTION = "description";
	public static final String PROCESS_STATUS = "processStatus";
	public static final String TODAY_STATUS = "todayStatus";
	/**
	 * Key text is headImgList, not headImgs as in BrowseHeadImgAlbum.
	 */
	public static final String HEAD_IMGS = "headImgList";
	public static final String JOIN_NUM = "joinUserNum";
	public static final String IS_FOLLOW = "isFollow";
	public static final String IS_OWN = "isOwn";
	public static final String IS_JOIN = "isJoin";

}
