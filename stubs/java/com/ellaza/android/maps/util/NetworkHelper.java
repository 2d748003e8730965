// Stand-in for the map library's network helper: one shared holder of the connectivity service.
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkHelper {
	private static NetworkHelper instance;
	ConnectivityManager connectivityManager;

	public static synchronized NetworkHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkHelper();
			instance.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return instance;
	}
}
