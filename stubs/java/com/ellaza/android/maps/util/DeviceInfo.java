// Stand-in for the map library's device metrics: screen density and SDK level.
package com.ellaza.android.maps.util;

import android.content.res.Resources;
import android.os.Build;

public class DeviceInfo {
	public static float density = Resources.getSystem().getDisplayMetrics().density;
	public static int sdkVersion = Build.VERSION.SDK_INT;
}
