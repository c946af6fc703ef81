/*
 * A started service that keeps the device position in the static latitude and lontitude for other
 * code to read. On create it seeds them from each enabled provider's last known fix, then
 * subscribes one listener to all those providers; onDestroy unsubscribes it.
 */
package com.seldevo.zshy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * 定位服务，把设备的位置保存在 latitude 和 lontitude 中
 */
public class LocationService extends Service {
	/**
	 * Both stay 0.0 until the first fix arrives.
	 */
	public static double latitude;
	public static double lontitude;
	private LocationManager locationManager;
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			lontitude = location.getLongitude();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only while started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are listed; with none enabled, the values are never set.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				listener.onLocationChanged(last);
			}
			// Needs location permission; updates come at most every 5 s and after 10 m of
			// movement, and the latest fix from any provider wins.
			locationManager.requestLocationUpdates(provider, 5000, 10, listener);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the one listener from every provider it was registered with.
		locationManager.removeUpdates(listener);
		super.onDestroy();
	}
}
