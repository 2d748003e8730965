/*
 * Adds title, content and two image URL keys to the BaseDiaryDetail keys.
 */
package cn.e9.constant.jsonformat;

public interface CharacterDiaryDetail extends BaseDiaryDetail{
	String TITLE="title";
	String CONTENT="content";
	String IMG_URL="imgUrl";
	String ORI_IMG_URL="oriImgUrl";
}
