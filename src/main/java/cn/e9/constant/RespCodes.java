/*
 * Two response codes: 0 means the action failed and 1 means it succeeded.
 */
package cn.e9.constant;

/**
 * 服务器返回的响应状态码
 * 
 */
public interface RespCodes {
	/**
	 * 服务器返回的登录标识
	 */
	int ACTION_FAIL = 0;
	int ACTION_SUCCESS = 1;
}
