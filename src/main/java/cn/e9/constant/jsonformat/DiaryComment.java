/*
 * Key names for one diary comment: who posted it, when, whether it is public, and its text or
 * voice content.
 */
package cn.e9.constant.jsonformat;

public interface DiaryComment {
	String DIARY_COMMENT_ID = "diaryCommentId";
	String PUBLISH_USER_ID = "publishUserId";
	String PUBLISH_USER_IMG_URL = "publishUserImgUrl";
	String PUBLISH_USER_NICKNAME = "publishUserNickname";
	String CREATE_TIME = "createTime";
	String IS_PUBLIC = "isPublic";
	String HAS_VOICE = "hasVoice";
	String CONTENT = "content";
	String VOICE_URL = "voiceUrl";

}
