// Stand-in for the map library's background task: Android's AsyncTask, which hands execute's array to doInBackground.
package com.ellaza.android.maps.util;

import android.os.AsyncTask;

public abstract class BackgroundTask<P, G, R> extends AsyncTask<P, G, R> {
}
