// Stand-in for Baidu's geocoding server (GeoCoder): a reverse geocode names the point after the
// nearest place in the places table and lists the places near it. The answer comes on the main
// looper, as from the real SDK.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** With no known place near the point there is no result. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		List<PoiInfo> near = Places.near(option.location);
		ReverseGeoCodeResult result = near.isEmpty() ? null : new ReverseGeoCodeResult(option.location, near);
		new Handler(Looper.getMainLooper()).post(() -> {
			// No answer reaches a geocoder that has been destroyed.
			if (listener != null) {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
