/*
 * Key names for a mail entry, including its read flag; CREATE_TIEM holds createTime.
 */
package cn.e9.constant.jsonformat;

public interface Mailbox {
	String PERSON_ID="personId";
	String LEFT_IMG_URL="leftImgUrl";
	String TITLE="title";
	String RIGHT_IMG_URL="rightImgUrl";
	String CREATE_TIEM="createTime";
	String IS_READ="isRead";
	
}
