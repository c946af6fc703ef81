// Stand-in for the Baidu navigation SDK (a renderer, not rebuilt). The engine reports start and
// then success on the main thread; its key check always refuses, as there is no key server. A
// launch hands the start and end points to the listener in the Bundle that BNavigator shows.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener listener,
			final LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authListener.onAuthResult(-1, "no key server in the stand-in");
				listener.engineInitSuccess();
			}
		});
	}

	public void launchNavigator(Activity activity, double startLatitude, double startLongitude, String startName,
			double endLatitude, double endLongitude, String endName, int strategy, boolean realGps, int type,
			OnStartNavigationListener listener) {
		Bundle bundle = new Bundle();
		bundle.putDouble("start_latitude", startLatitude);
		bundle.putDouble("start_longitude", startLongitude);
		bundle.putString("start_name", startName);
		bundle.putDouble("end_latitude", endLatitude);
		bundle.putDouble("end_longitude", endLongitude);
		bundle.putString("end_name", endName);
		listener.onJumpToNavigator(bundle);
	}
}
