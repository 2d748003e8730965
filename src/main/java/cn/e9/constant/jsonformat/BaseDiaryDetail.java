/*
 * Defines string key names shared by the diary detail variants; since it extends Paging, those
 * interfaces also inherit the paging keys, and interface fields are implicitly public static
 * final.
 */
package cn.e9.constant.jsonformat;

public interface BaseDiaryDetail extends Paging{
	String DIARY_ID = "diaryId";
	String DIARY_TYPE = "diaryType";
	String CREATE_TIME = "createTime";
	String OWN_USER_ID = "ownUserId";
	String WEB_URL = "webUrl";
	String COLLECT_USER_NUM = "collectUserNum";
	String IS_COLLECTED = "isCollected";
	String WEIGHT = "weight";
	String STYLE_TYPE = "styleType";
	String PERMISSION = "permission";
	String LATITUDE = "latitude";
	String LONGITUDE="longitude";
	String OWN_USER_IMG_URL = "ownUserImgURL";
	String OWN_USER_NICKNAME = "ownUserNickname";

}
