/*
 * Checks CorrectLatLng's offset of a point in China and its inverse to 1e-7 degrees, that a point
 * outside China is returned unchanged, and that GeoUtils gives zero distance between identical
 * points.
 */
package cn.e9.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CorrectionTest {

	@Test
	public void wgs84PointCorrectedAndBackOnlyInChina() {
		Latlng google = CorrectLatLng.correctToGoogle(new Latlng(39.915, 116.404));
		assertEquals(39.91640428, google.getLat(), 1e-7);
		assertEquals(116.41024450, google.getLng(), 1e-7);
		// correctToWgs84Sync must undo the offset, returning to 39.915, 116.404.
		Latlng wgs = CorrectLatLng.correctToWgs84Sync(google);
		assertEquals(39.915, wgs.getLat(), 1e-7);
		assertEquals(116.404, wgs.getLng(), 1e-7);

		Latlng paris = CorrectLatLng.correctToGoogle(new Latlng(48.85, 2.35));
		assertEquals(48.85, paris.getLat(), 0);
		assertEquals(2.35, paris.getLng(), 0);
	}

	@Test
	public void distanceFromAPointToItselfIsZero() {
		// at these latitudes rounding puts the cosine a hair above 1
		assertEquals(0, GeoUtils.distance(39.94, 116.4, 39.94, 116.4), 0);
		// distanceKm is checked at a far southern latitude with a 1e-6 tolerance rather than exact
		// zero.
		assertEquals(0, GeoUtils.distanceKm(-84.061732, 116.4, -84.061732, 116.4), 1e-6);
	}
}
