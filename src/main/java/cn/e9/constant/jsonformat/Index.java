/*
 * Key names for feed entries with click target, left and right images and text; extending Paging
 * adds the paging keys.
 */
package cn.e9.constant.jsonformat;

public interface Index extends Paging{
	String FRESH_NEWS_ID = "freshNewsId";
	String CLICK_TYPE = "clickType";
	String CLICK_ID = "clickId";
	String LEFT_IMG_URL = "leftImgUrl";
	String RIGHT_IMG_URL = "rightImgUrl";
	String TITLE = "title";
	String CONTENT = "content";
	String CREATE_TIME_STR = "createTimeStr";
}
