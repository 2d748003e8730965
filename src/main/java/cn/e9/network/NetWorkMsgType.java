/*
 * Message codes; NetWork's handler forwards only NETWORK_ONSTART and NETWORK_ONFINISH.
 */
package cn.e9.network;

//网络通讯消息类型
public class NetWorkMsgType {

	public static final int	NETWORK_ONSTART		= 0;
	public static final int	NETWORK_ONDATA		= 1;
	public static final int	NETWORK_ONFINISH	= 2;
	
}
