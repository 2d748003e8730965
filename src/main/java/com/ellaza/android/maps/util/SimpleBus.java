/*
 * Bus over Bundle messages and String targets, with a BundleMatcher as the filter.
 */
package com.ellaza.android.maps.util;

import android.os.Bundle;

public class SimpleBus extends AbstractBus<Bundle, String, BundleMatcher> {
	
    private static final String TAG = SimpleBus.class.getSimpleName();
    
    public SimpleBus() {
        super();
        // Sets the filter that AbstractBus.dispatch requires.
        filter = new BundleMatcher(this);
    }
    
    public static Bundle createBundle(String key) {
        Bundle b = new Bundle();
        b.putString("com.ellaza.android.bus.SimpleBus.KEY", key);
        return b;
    }



}
