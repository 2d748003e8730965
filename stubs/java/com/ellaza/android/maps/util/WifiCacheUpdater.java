// Stand-in for the map library's cell/Wi-Fi position cache updater: a device-side service, does nothing here.
package com.ellaza.android.maps.util;

import android.content.Context;

public class WifiCacheUpdater {
	private static WifiCacheUpdater instance;

	public static synchronized WifiCacheUpdater getInstance(Context context) {
		if (instance == null)
			instance = new WifiCacheUpdater();
		return instance;
	}

	public void update() {
	}

	public void refresh() {
	}
}
