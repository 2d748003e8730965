/*
 * Holds the user id and error message keys.
 */
package cn.e9.constant.jsonformat;

/**
 * 通用响应报文参数名
 */
public interface CommonParameters {
	String USER_ID = "userId";
	String ERR_MSG = "errMsg";
}
