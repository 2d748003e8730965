/*
 * Measures the great-circle distance between two latitude/longitude points and turns a distance
 * into a short Chinese label in meters (米) or kilometers (公里).
 */
package cn.e9.util;

public class E9GISUtil {

	public static double getDistance(double origin_lat, double origin_lng, double dest_lat, double dest_lng) {
		if (origin_lng > 180.0 || origin_lng < -180.0 || dest_lng > 180.0 || dest_lng < -180.0 || origin_lat > 90.0 || origin_lat < -90.0 || dest_lat > 90.0 || dest_lat < -90.0) {
			return 0;
		} else {
			double distance = Math.cos(0.017453292 * origin_lat) * Math.cos(0.017453292 * dest_lat) * Math.cos((origin_lng - dest_lng) * 0.017453292) + Math.sin(0.017453292 * origin_lat)
					* Math.sin(0.017453292 * dest_lat);
			// Clamping at 1 keeps rounding error from pushing the cosine above 1, where acos would
			// return NaN.
			distance = Math.acos(Math.min(1, distance)) * 6378137;
			distance = Math.floor(distance);
			// Rounds down to whole hundreds, e.g. 1234.7 → 1234 → 1200.
			distance = Math.floor(distance / 100.0) * 100.0;
			return distance;
		}
	}

	public static String distanceToText(double distance) {
		// Anything under 100 shows as "100米". 1000 to 9999 keeps the decimal, e.g. 2500 → "2.5公里".
		// From 10000 up it rounds to whole kilometers.
		if (distance >= 0 && distance < 100) {
			return "100米";
		} else if (distance < 1000) {
			return ((int) distance) + "米";
		} else if (distance < 10000) {
			return distance / 1000 + "公里";
		} else {
			return (int) Math.round(distance / 1000) + "公里";
		}
	}

}
