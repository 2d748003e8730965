package cn.e9.util;

import android.content.Context;

/**
 * Owner of the coordinate correction. CorrectLatLng computes the offsets locally, so there are no
 * correction parameters to fetch from the server or keep in a database.
 */
public class CorrectManager {
	static CorrectManager sInstance = null;

	public static CorrectManager getCorrectManager(Context context) {
		if (sInstance == null) {
			sInstance = new CorrectManager();
		}
		return sInstance;
	}

	public void closeDatabase() {
	}
}
