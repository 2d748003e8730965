package cn.e9.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import cn.e9.R;
import cn.e9.util.GeoUtils;
import cn.e9.util.Latlng;

import com.ellaza.android.maps.GeoPoint;

import java.util.List;

/**
 * Looks up the address of a point on its own thread and sends it, or a failure text, to the
 * handler as the String obj of a message.
 */
public class GeocodingThread extends Thread {
	Geocoder geocoder;
	private Context context;
	private GeoPoint point;
	private Handler handler;
	private boolean corrected;

	public GeocodingThread(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	/**
	 * corrected tells that the point is in the map's corrected frame; it is turned back into
	 * WGS-84, which the geocoder takes.
	 */
	public void startGeocoding(GeoPoint point, Handler handler, boolean corrected) {
		this.point = point;
		this.handler = handler;
		this.corrected = corrected;
		start();
	}

	@Override
	public void run() {
		handler.obtainMessage(0, getAddress()).sendToTarget();
	}

	private String getAddress() {
		Latlng latlng = GeoUtils.toLatlng(point);
		if (corrected) {
			Latlng wgs = GeoUtils.correctToWgs84Sync(latlng);
			latlng = wgs != null ? wgs : latlng;
		}
		try {
			List<Address> list = geocoder.getFromLocation(latlng.getLat(), latlng.getLng(), 1);
			StringBuilder address = new StringBuilder();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
					address.append(list.get(0).getAddressLine(i));
				}
			}
			return address.length() > 0 ? address.toString() : context.getString(R.string.no_position_result);
		} catch (Exception e) {
			return context.getString(R.string.fail_to_read_position);
		}
	}
}
