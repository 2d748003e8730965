/*
 * Holds a single head image URL key.
 */
package cn.e9.constant.jsonformat;

public interface ModifyPersonInfo {
	String HEAD_IMG_URL = "headImgUrl";
}
