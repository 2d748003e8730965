/*
 * Key names for a person page: profile fields, relationship and counts, position permission and
 * coordinates, then fields of a diary entry with its four tag slots and an unread mail count.
 */
package cn.e9.constant.jsonformat;

public interface PersonPage {
	String DIARY_ID="diaryId";
	String HEAD_IMG_URL="headImgUrl";
	String NICKNAME="nickname";
	String SEX="sex";
	String SIGNATURE="signature";
	String USER_RELATIONSHIP_TYPE="userRelationshipType";
	String FRIENDS_NUM="friendsNum";
	String DIARY_NUM="diaryNum";
	String POSITION_PERMISSION="positionPermission";
	String LAT="lat";
	String LNG="lng";
	String TITLE="title";
	String URL="url";
	String DIARY_TYPE="diaryType";
	String CREATE_TIME="createTime";
	String CONTENT="content";
	/**
	 * These tag keys hold the same text as in CloverDiaryDetail.
	 */
	String TAG_1="tag1";
	String TAG_1_CONTENT="tag1Content";
	String TAG_2="tag2";
	String TAG_2_CONTENT="tag2Content";
	String TAG_3="tag3";
	String TAG_3_CONTENT="tag3Content";
	String TAG_4="tag4";
	String TAG_4_CONTENT="tag4Content";
	String IS_BLACK ="isBlack";
	String MAIL_NUM = "unReadMailNum";
	String HEAD_IMG_TN_URL="headImgTNUrl";
	
	
}
