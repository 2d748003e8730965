package cn.e9.map;

import android.content.Context;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.Overlay;

/**
 * The user's own position on the map; the map stand-in draws no overlays.
 */
public class MyLocIconOverlay extends Overlay {
	private GeoPoint point;

	public MyLocIconOverlay(Context ctx, GeoPoint point, float accuracy) {
		updateLocation(point, accuracy);
	}

	public GeoPoint getLocation() {
		return point;
	}

	public void updateLocation(GeoPoint point, float accuracy) {
		this.point = point;
	}
}
