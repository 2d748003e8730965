/*
 * Holds one head image URL key, the same text ModifyPersonInfo uses.
 */
package cn.e9.constant.jsonformat;

public interface SetCurrentHeadImg {
	String HEAD_IMG_URL="headImgUrl";

}
