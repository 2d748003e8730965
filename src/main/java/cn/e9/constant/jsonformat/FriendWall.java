/*
 * Key names for friend wall entries and the time of the last friend wall diary.
 */
package cn.e9.constant.jsonformat;

public class FriendWall {
	public static final String CLICK_ID = "clickId";
	public static final String CLICK_TYPE = "clickType";
	/**
	 * The key text is leftImgUrl, matching Index.LEFT_IMG_URL, not headImgUrl.
	 */
	public static final String HEAD_IMG_URL = "leftImgUrl";
	public static final String NICK_NAME = "nickname";
	public static final String SEX = "sex";
	public static final String CONTENT = "content";
	public static final String CREATE_TIME = "createTimeStr";
	public static final String COMMENT = "commentsNum";
	public static final String IS_SEX_NULL = "isSexNull";
	public static final String LAST_TIME_STR = "lastFriendWallDiaryTime";

}
