/*
 * Returns the active network's info from the system ConnectivityManager, or null when the service
 * or an active network is unavailable, so callers must handle null.
 */
package cn.e9.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络连接工具
public class NetWorkTools {

	public static NetworkInfo getNetworkInfo(Context context){
		ConnectivityManager connectivity =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}
	
}
