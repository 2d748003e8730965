/*
 * Single-method hook that hands one result back as an untyped Object.
 */
package com.ellaza.android.maps.util;

public interface Callback {
	
	void onResult(Object result);
	
}
