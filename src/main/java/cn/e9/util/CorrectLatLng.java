package cn.e9.util;

/**
 * WGS-84 (GPS) to and from the offset frame of the street maps in China (GCJ-02), by the standard
 * closed formula. Points outside China are returned unchanged.
 */
public class CorrectLatLng {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * The formula needs no parameters, so there is nothing to load.
	 */
	public static void init() {
	}

	public static Latlng correctToGoogle(Latlng latlng) {
		double[] d = offset(latlng.getLat(), latlng.getLng());
		return new Latlng(latlng.getLat() + d[0], latlng.getLng() + d[1]);
	}

	public static Latlng correctToGoogleSync(Latlng latlng) {
		return correctToGoogle(latlng);
	}

	/**
	 * Inverts correctToGoogle by iteration, to well under a metre.
	 */
	public static Latlng correctToWgs84(Latlng latlng) {
		double lat = latlng.getLat(), lng = latlng.getLng();
		for (int i = 0; i < 10; i++) {
			double[] d = offset(lat, lng);
			lat = latlng.getLat() - d[0];
			lng = latlng.getLng() - d[1];
		}
		return new Latlng(lat, lng);
	}

	public static Latlng correctToWgs84Sync(Latlng latlng) {
		return correctToWgs84(latlng);
	}

	private static double[] offset(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)
			return new double[] { 0, 0 };
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x, y) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x, y) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}

	private static double wave(double x, double y) {
		return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
	}
}
