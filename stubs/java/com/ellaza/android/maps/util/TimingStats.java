// Stand-in for the map library's request timing counters.
package com.ellaza.android.maps.util;

public class TimingStats {
	public static int maxElapsed, minElapsed, totalElapsed, requestCount;
}
