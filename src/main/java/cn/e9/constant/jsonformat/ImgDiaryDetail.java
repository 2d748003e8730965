/*
 * Adds content and two image URL keys to the BaseDiaryDetail keys.
 */
package cn.e9.constant.jsonformat;

public interface ImgDiaryDetail extends BaseDiaryDetail{
	String CONTENT="content";
	String IMG_URL="imgUrl";
	String ORI_IMG_URL="oriImgUrl";
}
