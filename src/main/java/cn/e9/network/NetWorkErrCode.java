/*
 * Numeric network error codes and their user-facing messages. getErrStr maps each nonzero code to
 * its message.
 */
package cn.e9.network;

//网络通讯错误码
public class NetWorkErrCode {

	public static final int	NETWORK_ERRCODE_NONE		= 0;
	public static final int	NETWORK_ERRCODE_SYSERR		= 1;
	public static final int	NETWORK_ERRCODE_NOACTIVECONN = 2;
	public static final int	NETWORK_ERRCODE_USERCANCEL	= 3;
	public static final int	NETWORK_ERRCODE_SERVERERR	= 4;
	
	
	public static String getErrStr(int nErrcode){
		String strErr ="";
		
		switch(nErrcode){
		case NetWorkErrCode.NETWORK_ERRCODE_SYSERR:
			strErr = "网络异常";
			break;
		case NetWorkErrCode.NETWORK_ERRCODE_NOACTIVECONN:
			strErr = "无网络连接";
			break;
		case NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL:
			strErr = "用户取消";
			break;
		case NetWorkErrCode.NETWORK_ERRCODE_SERVERERR:
			strErr = "服务器错误";
			break;
			// Code 0 has no case, so NETWORK_ERRCODE_NONE and any unknown value both return this
			// default text.
			default:
				strErr = "未知错误";
			break;
		}
		return strErr;
	}
}
