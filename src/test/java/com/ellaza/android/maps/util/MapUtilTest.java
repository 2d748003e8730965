/*
 * Tests map helpers: ZoomGrid tile keys, a BitmapCache whose load sees the requested coordinates,
 * and SimpleBus dispatch past a subscriber with no callback. It also covers OfflineTileStore
 * reading a handmade tile file and NetworkLoader fetching through a wap access point or directly.
 * Network state comes from Robolectric's ConnectivityManager shadow, and the direct fetch goes to
 * a local Server.
 */
package com.ellaza.android.maps.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.e9.server.Server;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tileKeysAndCacheMissesKeepTheirCoordinates() {
		assertEquals("5/30_0/0_0", ZoomGrid.getTileKey(30000000, 100, 5));
		// load returns its level, x, y and z arguments, so the result shows what getOrCreate
		// passed. getOrCreate("tile", null, 5, 7, 9) yields {5, 7, 9, 1}, with z as 1 though the
		// call gave none.
		BitmapCache<String, int[], SimpleBus, Object> cache = new BitmapCache<String, int[], SimpleBus, Object>(null, new SimpleBus(), null, 10) {
			protected int[] load(String k, Object m, int l, int x, int y, int z) {
				return new int[] { l, x, y, z };
			}
		};
		assertArrayEquals(new int[] { 5, 7, 9, 1 }, cache.getOrCreate("tile", null, 5, 7, 9));
	}

	@Test
	public void busDeliversPastASubscriberWithNoCallback() {
		final List<Bundle> got = new ArrayList<Bundle>();
		SimpleBus bus = new SimpleBus();
		// The subscriber with a null callback sits ahead of the real one. dispatch must skip it
		// and still call the second exactly once.
		bus.subscribe("tile", null, "queued");
		bus.subscribe("tile", new AbstractBus.Callback<Bundle>() {
			public void onResult(Bundle b) {
				got.add(b);
			}
		}, "called");
		bus.dispatch(SimpleBus.createBundle("tile"));
		assertEquals(1, got.size());
	}

	// one level-3 entry covering (0,0)-(100,100), in a folder named without a trailing separator
	@Test
	public void offlineStoreLoadsFilesOfItsFolder() throws Exception {
		File dir = folder.newFolder("tiles");
		// DataOutputStream writes each int as four big-endian bytes and each write(int) as one
		// byte.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "a.rsf")));
		out.write(new byte[5]);
		out.writeInt(15);
		out.write(new byte[] { 0, 0 });
		out.writeInt(7);
		out.writeInt(7);
		out.writeInt(0);
		out.write(1);
		out.writeInt(42);
		out.write(new byte[] { 3, 3, 0, 1 });
		out.writeInt(0);
		out.write(new byte[2]);
		for (int v : new int[] { 0, 0, 1, 1, 0, 0, 100, 100 })
			out.writeInt(v);
		out.close();
		// The store must find a.rsf from this path; findEntry at (50, 50), level 3, should then
		// return entry 0. release runs in finally even if the assert fails.
		OfflineTileStore store = OfflineTileStore.getInstance(dir.getPath(), 1);
		try {
			assertEquals(0, store.findEntry(50, 50, 3));
		} finally {
			store.release();
		}
	}

	@Test
	public void wapProxyOnlyWhileOnAWapAccessPoint() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf(cm).setActiveNetworkInfo(wap);
		NetworkLoader loader = new NetworkLoader(app, 0, 0);
		loader.setUrl("http:///");
		// With the wap access point active, fetching this host-less URL is expected to give null.
		assertNull(loader.fetch());

		Server server = Server.start();
		try {
			// On Wi-Fi the same loader must fetch directly from the local server and return the
			// three stored bytes.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			loader.setUrl(server.url() + server.putMedia(".png", "image/png", new byte[] { 1, 2, 3 }));
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) loader.fetch());
		} finally {
			server.stop();
		}
	}
}
