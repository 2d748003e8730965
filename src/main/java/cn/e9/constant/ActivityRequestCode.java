/*
 * Request codes for starting activities for a result. All eleven values differ, so each returned
 * result can be matched to its code.
 */
package cn.e9.constant;

/**
 * Activity跳转传递参数的常量
 *
 */
public class ActivityRequestCode {
	public static final int GET_CAMERA = 0;
	public static final int REQCODE_SELECT_PHOTO = 1;
	public static final int REQCODE_EDIT_DIARY = 2;
	public static final int REQCODE_ANONYMOUS = 3;
	public static final int REQCODE_AVATAR = 4;
	public static final int REQCODE_AUTH = 5;
	public static final int REQCODE_FRIENDWALL = 6;
	public static final int REQCODE_RADIO_PICK = 7;
	public static final int MODIFY_PERSONAL_SETTING = 8;
	/**
	 * The codes are declared out of order: 10 comes first, then 9 for INTERACTION_ITEM.
	 */
	public static final int REQCODE_RADIO_NEW = 10;
	public static final int INTERACTION_ITEM = 9;
}
