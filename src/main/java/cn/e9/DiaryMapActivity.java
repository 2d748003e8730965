/*
 * Shows a diary's position on a map, with the reader's live location, and text giving the address,
 * distance and bearing. The diary coordinates and type come from intent extras. A geocoding thread
 * and location updates both feed posHandler, which redraws the text. The location listener is
 * registered under the class name in onCreate and removed under the same key in onDestroy.
 */
package cn.e9;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.e9.constant.IntentKeys;
import cn.e9.map.DiaryOverlay;
import cn.e9.map.GeocodingThread;
import cn.e9.map.MyLocIconOverlay;
import cn.e9.map.MyLocationManager;
import cn.e9.util.GeoUtils;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapView;
import com.mobclick.android.MobclickAgent;

public class DiaryMapActivity extends MapActivity implements LocationListener {
	MapView diaryMap;
	MyLocIconOverlay myLocationOverlay;
	Button btnMe;
	GeoPoint gpDiary;
	TextView tvLocation;
	double diaryLat;
	double diaryLng;

	int type;

	/**
	 * Start empty so the text can be drawn before any location or address arrives.
	 */
	String distance = "", orientation = "", address = "";
	Handler posHandler = new Handler() {
		// A message carrying a string replaces the address. An empty message, as sent by
		// onLocationChanged, keeps the current address and only redraws with the new distance and
		// bearing.
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				address = (String) msg.obj;
			}
			updatePositionInfo();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_map);

		diaryLat = getIntent().getExtras().getDouble(IntentKeys.LAT);
		diaryLng = getIntent().getExtras().getDouble(IntentKeys.LNG);
		type = getIntent().getExtras().getInt(IntentKeys.TYPE);

		gpDiary = GeoUtils.getPoint(diaryLat, diaryLng);
		// Both the diary point and each device point go through getCorrectedPoint, so distances
		// and bearings compare positions that were corrected in the same way.
		gpDiary = GeoUtils.getCorrectedPoint(gpDiary);
		diaryMap = (MapView) findViewById(R.id.map_diary);
		diaryMap.setBuiltInZoomControls(true);
		diaryMap.getController().setZoom(19);

		diaryMap.getOverlays().add(new DiaryOverlay(gpDiary, type, this));

		diaryMap.getController().animateTo(gpDiary);

		tvLocation = (TextView) findViewById(R.id.txt_diarymap_location);
		// A placeholder is shown until the geocoding result reaches posHandler.
		address = getString(R.string.parse_position);
		updatePositionInfo();
		GeocodingThread thread = new GeocodingThread(this);
		thread.startGeocoding(gpDiary, posHandler, true);

		btnMe = (Button) findViewById(R.id.btn_mapshowme);
		btnMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myLocationOverlay != null) {
					GeoPoint mygp = myLocationOverlay.getLocation();
					if (mygp != null) {
						// The centre is the average of the two points in integer microdegrees.
						// Each sum stays within int range because latitudes and longitudes are at
						// most 180 million in that unit.
						GeoPoint center = new GeoPoint(
								(gpDiary.getLatitudeE6() + mygp
										.getLatitudeE6()) / 2,
								(gpDiary.getLongitudeE6() + mygp
										.getLongitudeE6()) / 2);
						diaryMap.getController().setCenter(center);

						double dist = GeoUtils.distance(mygp, gpDiary);
						// Zoom is log2 of the constant divided by the distance, minus 2.5,
						// truncated to an int. Doubling the distance lowers the zoom by one; for
						// example, a ratio of 2^20 gives 17.5, which becomes 17.
						diaryMap.getController().setZoom(
								(int) (Math.log(40074982.835659996 / dist)
										/ Math.log(2) - 2.5));
					}
				}
			}
		});

		// A location that is not from history is drawn at once instead of waiting for the first
		// update.
		if (!MyLocationManager.getLocationManager(this).isFromHistory()) {
			onLocationChanged(MyLocationManager.getLocationManager(this)
					.getLocation());
		}
		MyLocationManager.getLocationManager(this).registerListener(
				getClass().getName(), this);
		MyLocationManager.getLocationManager(this).startUpdateLocation();
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			GeoPoint gp = GeoUtils.getPoint(location.getLatitude(),
					location.getLongitude());
			gp = GeoUtils.getCorrectedPoint(gp);
			try {
				// The overlay is created on the first fix and moved on later fixes, so only one
				// marker for the reader is added.
				if (myLocationOverlay == null) {
					myLocationOverlay = new MyLocIconOverlay(this, gp,
							location.getAccuracy());

					diaryMap.getOverlays().add(myLocationOverlay);
				} else {
					myLocationOverlay.updateLocation(gp, location.getAccuracy());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			double dist = GeoUtils.distance(gp, gpDiary);
			distance = GeoUtils.distanceToText(dist);
			double bearing = GeoUtils.bearing(gp, gpDiary);
			orientation = GeoUtils.bearingToText(bearing);
			posHandler.sendEmptyMessage(0);
		}
	}

	private void updatePositionInfo() {
		tvLocation.setText(address + "\n" + distance + " " + orientation);
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Unregisters with the same class-name key used when registering, then stops location updates.
	 */
	@Override
	protected void onDestroy() {
		MyLocationManager.getLocationManager(this).unregisterListener(
				getClass().getName());
		MyLocationManager.getLocationManager(this).stopUpdateLocation();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
