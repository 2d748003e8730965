/*
 * Tests two location pieces under Robolectric: GeocodingThread turning a point into text sent to a
 * Handler, and MyLocationManager passing a simulated GPS fix only to listeners that are still
 * registered. Both tests reach the platform shadows through the package-visible geocoder and
 * locationManager fields. Both idle the main looper so queued messages are delivered before
 * anything is asserted.
 */
package cn.e9.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.e9.R;
import cn.e9.util.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Seeds the shadow geocoder with known and geocodes one fixed point. It joins the worker
	 * thread, then idles the main looper so the posted message reaches handleMessage. Exactly one
	 * message is required, and its obj is returned.
	 */
	private Object geocode(List<Address> known) throws Exception {
		final List<Object> got = new ArrayList<Object>();
		GeocodingThread thread = new GeocodingThread(app);
		shadowOf(thread.geocoder).setFromLocation(known);
		thread.startGeocoding(GeoUtils.getPoint(39.915, 116.404), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		}, false);
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	public void geocodingSendsAddressOrFailureText() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区");
		assertEquals("北京市东城区", geocode(Collections.singletonList(address)));
		// With no address the reply is the no_position_result text, not null or an empty string.
		assertEquals(app.getString(R.string.no_position_result), geocode(Collections.<Address>emptyList()));
	}

	@Test
	public void fixReachesOnlyRegisteredListeners() {
		final List<Location> a = new ArrayList<Location>(), b = new ArrayList<Location>();
		MyLocationManager manager = MyLocationManager.getLocationManager(app);
		manager.registerListener("a", new LocationListener() {
			public void onLocationChanged(Location l) {
				a.add(l);
			}
		});
		manager.registerListener("b", new LocationListener() {
			public void onLocationChanged(Location l) {
				b.add(l);
			}
		});
		// b is removed before startUpdateLocation, so the fix must not reach it even though it was
		// registered.
		manager.unregisterListener("b");
		manager.startUpdateLocation();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		shadowOf(manager.locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(39.915, a.get(0).getLatitude(), 0);
		assertEquals(0, b.size());
		// The fix came live from the provider, so isFromHistory is expected to be false.
		assertFalse(manager.isFromHistory());
	}
}
