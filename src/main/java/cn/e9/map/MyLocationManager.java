package cn.e9.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.PreferencesConstant;
import cn.e9.network.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared location source for the application. Fixes reach the registered listeners on the
 * main thread; the last one is kept in the preferences and comes back, flagged as history, on the
 * next start.
 */
public class MyLocationManager implements LocationListener {
	private static MyLocationManager sInstance;

	private Context context;
	LocationManager locationManager;
	private Location location;
	private boolean fromHistory;
	private Map<String, LocationListener> listeners = new HashMap<String, LocationListener>();

	private MyLocationManager(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings(context).getSettings();
		if (settings.contains(PreferencesConstant.LAST_LAT)) {
			location = new Location("history");
			location.setLatitude(Double.parseDouble(settings.getString(PreferencesConstant.LAST_LAT, "0")));
			location.setLongitude(Double.parseDouble(settings.getString(PreferencesConstant.LAST_LNG, "0")));
			fromHistory = true;
		}
	}

	public static MyLocationManager getLocationManager(Context context) {
		// One instance per application; a new application (as each test has) gets a new one.
		if (sInstance == null || sInstance.context != context.getApplicationContext()) {
			sInstance = new MyLocationManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isFromHistory() {
		return fromHistory;
	}

	public void registerListener(String key, LocationListener l) {
		listeners.put(key, l);
	}

	public void unregisterListener(String key) {
		listeners.remove(key);
	}

	public void startUpdateLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// The device lacks this provider.
				e.printStackTrace();
			}
		}
	}

	public void stopUpdateLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Whether GPS gave a fix in the last two minutes. */
	public boolean isGpsAvailable() {
		Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null && System.currentTimeMillis() - gps.getTime() < 120000;
	}

	public void onLocationChanged(Location location) {
		this.location = location;
		fromHistory = false;
		MyPreferenceSettings.getPreferenceSettings(context).getSettings().edit()
				.putString(PreferencesConstant.LAST_LAT, String.valueOf(location.getLatitude()))
				.putString(PreferencesConstant.LAST_LNG, String.valueOf(location.getLongitude())).commit();
		if (SysConfig.POS_ENABLE && SysConfig.myInfo.syncPosition) {
			new NetWork(context).startNetWork(HostUrlConfig.getUpdateUserPositionUrl(location), null);
		}
		// A copy, as listeners may unregister while being called.
		for (LocationListener l : new ArrayList<LocationListener>(listeners.values())) {
			l.onLocationChanged(location);
		}
	}
}
