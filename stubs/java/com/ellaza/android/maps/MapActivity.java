// Stand-in for the map library's host activity: a plain Activity.
package com.ellaza.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
}
