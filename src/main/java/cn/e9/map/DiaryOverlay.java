package cn.e9.map;

import android.content.Context;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.Overlay;

/**
 * Marks a diary's point on the map; the map stand-in draws no overlays.
 */
public class DiaryOverlay extends Overlay {
	public DiaryOverlay(GeoPoint point, int diaryType, Context ctx) {
	}
}
