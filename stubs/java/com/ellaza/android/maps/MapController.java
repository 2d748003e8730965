// Stand-in for the map library's controller: moves the centre and sets the zoom of its MapView.
package com.ellaza.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
	}

	public int setZoom(int zoom) {
		return map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
	}
}
