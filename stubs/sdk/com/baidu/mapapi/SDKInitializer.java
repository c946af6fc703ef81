// Stand-in for the Baidu map SDK's initializer: it keeps the application context for the
// geocoder stand-in. No map engine is loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}
}
