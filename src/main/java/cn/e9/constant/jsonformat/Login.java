/*
 * Key names for a login reply: user id and position permission.
 */
package cn.e9.constant.jsonformat;

public interface Login {
	String USER_ID = "userId";
	String POSITION_PERMISSION = "positionPermission";
}
