// Stand-in for the map library's cell and Wi-Fi scan store: the last scan, saved to the app's preferences.
package com.ellaza.android.maps.util;

import android.content.Context;

public class ScanStore {
	public static String simOperator, deviceId, simSerialNumber, imsi, neighboringCells, wifiScan;
	public static boolean isGsm;
	public static int cid, lac, signalStrength, cdmaSystemId, cdmaBaseStationId, cdmaNetworkId,
			cdmaBaseStationLongitude, cdmaBaseStationLatitude;

	public static String getScanData() {
		return simOperator + "," + imsi + "," + (isGsm ? lac + "," + cid : cdmaSystemId + "," + cdmaNetworkId + ","
				+ cdmaBaseStationId) + "," + signalStrength + ";" + neighboringCells + ";" + wifiScan;
	}

	public static void save(Context context, String data) {
		context.getSharedPreferences("scan_store", Context.MODE_PRIVATE).edit().putString("scan", data).commit();
	}
}
