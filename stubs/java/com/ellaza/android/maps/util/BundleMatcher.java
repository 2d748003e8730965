// Stand-in for the map library's bus matcher: a message matches a subscriber whose target is its key.
package com.ellaza.android.maps.util;

import android.os.Bundle;

public class BundleMatcher implements AbstractBus.Matcher2<Bundle, String> {

	public BundleMatcher(SimpleBus bus) {
	}

	public boolean accept(Bundle m, String target) {
		return target != null && target.equals(m.getString("com.ellaza.android.bus.SimpleBus.KEY"));
	}
}
