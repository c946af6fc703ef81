// Stand-in for the Baidu geocoder (a server): it hands the look-up to the host's own
// android.location.Geocoder and answers through the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		new Geocoder(SDKInitializer.getContext()).getFromLocationName(option.address, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				if (addresses.isEmpty()) {
					answer(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
				} else {
					Address a = addresses.get(0);
					answer(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(a.getLatitude(), a.getLongitude())));
				}
			}

			@Override
			public void onError(String message) {
				// Any failure the host geocoder reports becomes RESULT_NOT_FOUND in this stub,
				// whereas Baidu's SDK reports failures such as a network error under their own
				// error codes.
				answer(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
			}
		});
		return true;
	}

	private void answer(final GeoCodeResult result) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}
}
