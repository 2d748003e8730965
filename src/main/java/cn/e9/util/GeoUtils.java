/*
 * Geographic helpers for map points. Distance uses the spherical law of cosines in two forms:
 * meters rounded down to 100 m with a range check, and unrounded kilometers. Bearing gives the
 * initial direction from north, and coordinate correction is passed to CorrectLatLng. The GeoPoint
 * overloads divide the micro-degree integer fields by MILLION to get degrees and call the double
 * versions. Corrected results are scaled back by MILLION and truncated to int, and the text
 * helpers turn meters and degrees into Chinese labels.
 */
package cn.e9.util;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

public class GeoUtils {
	/**
	 * Only distanceKm uses this radius. The meter-based distance uses 6378137 m, so the two
	 * results differ by about 0.11% for the same points.
	 */
	private static int EARTH_RADIUS_KM = 6371;
	/**
	 * Half a micro-degree is added in getPoint before the int cast, so non-negative values round
	 * to nearest. For example, 39.9999999 gives 40000000 instead of truncating to 39999999.
	 */
	static double endBit = 0.0000005;
	public static int MILLION = 1000000;

	/**
	 * Returns 0 for any coordinate outside ±90 latitude or ±180 longitude, which cannot be told
	 * apart from two identical points. Otherwise it returns meters floored to a multiple of 100:
	 * 1234.7 m floors to 1234, 12.34 floors to 12, and the result is 1200.
	 */
	public static double distance(double latA, double lngA, double latB, double lngB) {
		if (lngA > 180 || lngA < -180 || lngB > 180 || lngB < -180
				|| latA > 90 || latA < -90 || latB > 90 || latB < -90)
			return 0;
		// The equatorial Earth radius in meters, so the result is in meters.
		double earthRadius = 6378137;
		double radLatA = latA * 0.017453292;
		double radLatB = latB * 0.017453292;
		double c = Math.cos(radLatA) * Math.cos(radLatB)
				* Math.cos((lngA - lngB) * 0.017453292);
		double s = Math.sin(radLatA) * Math.sin(radLatB);
		// Nearby points can push c + s a hair above 1 through rounding, so it is capped at 1 for acos.
		double distance = Math.acos(Math.min(1, c + s)) * earthRadius;
		return Math.floor(Math.floor(distance) / 100) * 100;
	}

	/**
	 * Has no range check and no rounding. Math.min keeps acos from returning NaN when rounding
	 * pushes the cosine slightly above 1.
	 */
	public static double distanceKm(double latA, double lngA, double latB, double lngB) {
		double radLatA = Math.toRadians(latA);
		double radLatB = Math.toRadians(latB);
		double deltaRadLong = Math.toRadians(lngB - lngA);

		double cos = (Math.sin(radLatA) * Math.sin(radLatB))
				+ (Math.cos(radLatA) * Math.cos(radLatB))
				* Math.cos(deltaRadLong);

		double distance = EARTH_RADIUS_KM * Math.acos(Math.min(1, cos));

		return distance;
	}

	/**
	 * Converts integer micro-degrees to degrees: 39900000 becomes 39.9.
	 */
	public static double distance(GeoPoint startPoint, GeoPoint endPoint) {
		double latA = (double) startPoint.getLatitudeE6() / MILLION;
		double lngA = (double) startPoint.getLongitudeE6() / MILLION;
		double latB = (double) endPoint.getLatitudeE6() / MILLION;
		double lngB = (double) endPoint.getLongitudeE6() / MILLION;

		return distance(latA, lngA, latB, lngB);
	}

	public static double distanceKm(GeoPoint startPoint, GeoPoint endPoint) {
		double latA = (double) startPoint.getLatitudeE6() / MILLION;
		double lngA = (double) startPoint.getLongitudeE6() / MILLION;
		double latB = (double) endPoint.getLatitudeE6() / MILLION;
		double lngB = (double) endPoint.getLongitudeE6() / MILLION;

		return distanceKm(latA, lngA, latB, lngB);
	}

	public static double bearing(GeoPoint startPoint, GeoPoint endPoint) {
		double latA = (double) startPoint.getLatitudeE6() / MILLION;
		double lngA = (double) startPoint.getLongitudeE6() / MILLION;
		double latB = (double) endPoint.getLatitudeE6() / MILLION;
		double lngB = (double) endPoint.getLongitudeE6() / MILLION;

		return bearing(latA, lngA, latB, lngB);
	}

	/**
	 * Initial great-circle bearing. atan2 returns -π..π, and radToBearing maps that to 0..360
	 * clockwise from north. For example, going due east along the equator gives y > 0 and x = 0,
	 * so the angle is π/2 and the bearing is 90.
	 */
	public static double bearing(double latA, double lngA, double latB, double lngB) {
		double radLatA = Math.toRadians(latA);
		double radLatB = Math.toRadians(latB);
		double deltaRadLong = Math.toRadians(lngB - lngA);

		double y = Math.sin(deltaRadLong) * Math.cos(radLatB);
		double x = Math.cos(radLatA) * Math.sin(radLatB)
				- Math.sin(radLatA) * Math.cos(radLatB)
				* Math.cos(deltaRadLong);
		return radToBearing(Math.atan2(y, x));
	}

	/**
	 * Adding 360 before the modulo makes negative angles positive. An angle of -90° gives 270, and
	 * 45° gives 405 % 360 = 45.
	 */
	public static double radToBearing(double rad) {
		return (Math.toDegrees(rad) + 360) % 360;
	}

	/**
	 * Pass-throughs to CorrectLatLng. The point helpers below treat a null result as a failed
	 * correction.
	 */
	public static Latlng correctToGoogle(Latlng latlng) {
		return CorrectLatLng.correctToGoogle(latlng);
	}

	public static Latlng correctToGoogleSync(Latlng latlng) {
		return CorrectLatLng.correctToGoogleSync(latlng);
	}

	public static Latlng correctToWgs84(Latlng latlng) {
		return CorrectLatLng.correctToWgs84(latlng);
	}

	public static Latlng correctToWgs84Sync(Latlng latlng) {
		return CorrectLatLng.correctToWgs84Sync(latlng);
	}

	/**
	 * Returns null when the correction returns null. Scaling back with an int cast truncates
	 * toward zero, so up to one micro-degree can be lost.
	 */
	public static GeoPoint getCorrectedPoint(GeoPoint point) {
		Latlng latlng = GeoUtils.correctToGoogle(new Latlng((double) point
				.getLatitudeE6() / GeoUtils.MILLION,
				(double) point.getLongitudeE6() / GeoUtils.MILLION));
		GeoPoint correctedPt;
		if (latlng == null) {
			correctedPt = null;
		} else {
			correctedPt = new GeoPoint(
					(int) (latlng.getLat() * GeoUtils.MILLION),
					(int) (latlng.getLng() * GeoUtils.MILLION));
		}
		return correctedPt;
	}

	public static GeoPoint getCorrectedPointSync(GeoPoint point) {
		Latlng latlng = GeoUtils.correctToGoogleSync(new Latlng((double) point
				.getLatitudeE6() / GeoUtils.MILLION,
				(double) point.getLongitudeE6() / GeoUtils.MILLION));
		GeoPoint correctedPt;
		if (latlng == null) {
			correctedPt = null;
		} else {
			correctedPt = new GeoPoint(
					(int) (latlng.getLat() * GeoUtils.MILLION),
					(int) (latlng.getLng() * GeoUtils.MILLION));
		}
		return correctedPt;
	}

	/**
	 * Satellite maps use the point unchanged; any other map goes through the Google correction.
	 */
	public static GeoPoint getCorrectedPoint(GeoPoint point, MapView map) {
		return map.isSatellite() ? point : getCorrectedPoint(point);
	}

	/**
	 * Mirror of the method above, but corrects toward WGS84 for non-satellite maps.
	 */
	public static GeoPoint getCorrectedWgsPoint(GeoPoint point, MapView map) {
		GeoPoint correctedPt;
		if (map.isSatellite()) {
			correctedPt = point;
		} else {
			Latlng latlng = GeoUtils.correctToWgs84(new Latlng((double) point
					.getLatitudeE6() / GeoUtils.MILLION,
					(double) point.getLongitudeE6() / GeoUtils.MILLION));
			if (latlng == null) {
				correctedPt = null;
			} else {
				correctedPt = new GeoPoint(
						(int) (latlng.getLat() * GeoUtils.MILLION),
						(int) (latlng.getLng() * GeoUtils.MILLION));
			}
		}
		return correctedPt;
	}

	public static GeoPoint getPoint(double lat, double lng) {
		return new GeoPoint((int) ((lat + endBit) * 1e6), (int) ((lng + endBit) * 1e6));
	}

	public static Latlng toLatlng(GeoPoint point) {
		return new Latlng((double) point.getLatitudeE6() / MILLION,
				(double) point.getLongitudeE6() / MILLION);
	}

	/**
	 * Below 100 m the text is always "100米", and 100 to 999 m gives whole meters. From 1000 to
	 * 99999 m it gives unrounded kilometers, so 1500 becomes "1.5公里". At 100000 m and above it
	 * gives whole kilometers. A negative distance falls to the last branch: -50 gives "0公里".
	 */
	public static String distanceToText(double distance) {
		return distance >= 0 && distance < 100 ? "100米" :
				distance >= 100 && distance < 1000 ? (int) distance + "米" :
						distance >= 1000 && distance < 100000 ? distance / 1000 + "公里" :
								(int) (distance / 1000) + "公里";
	}

	/**
	 * North covers bearings below 15 or above 345. The four diagonal sectors are inclusive at both
	 * ends, 60° wide, and the four cardinal sectors are exclusive, 30° wide. A negative or NaN
	 * bearing matches no sector, so only "方向" is returned.
	 */
	public static String bearingToText(double bearing) {
		String direction = "";
		direction = bearing >= 0 && bearing < 15 || bearing > 345 ? "北" :
				bearing >= 15 && bearing <= 75 ? "东北" :
						bearing > 75 && bearing < 105 ? "东" :
								bearing >= 105 && bearing <= 165 ? "东南" :
										bearing > 165 && bearing < 195 ? "南" :
												bearing >= 195 && bearing <= 255 ? "西南" :
														bearing > 255 && bearing < 285 ? "西" :
																bearing >= 285 && bearing <= 345 ? "西北" : direction;
		return direction + "方向";
	}
}
