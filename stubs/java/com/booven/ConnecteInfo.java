// Stand-in for the channel-statistics SDK that can't be had: reports nothing and returns at once.
package com.booven;

import android.content.Context;

public class ConnecteInfo {
	private static final ConnecteInfo instance = new ConnecteInfo();

	public static ConnecteInfo getInstance() {
		return instance;
	}

	public void execute(Context context, String channel, String developer, String extra, String version) {
	}
}
