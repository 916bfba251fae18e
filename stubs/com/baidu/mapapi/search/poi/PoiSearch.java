// Stand-in for Baidu's POI search server (PoiSearch): searches the places table by keyword
// within a city. The answer comes on the main looper, as from the real SDK.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		PoiResult result = new PoiResult(Places.search(option.city, option.keyword, option.pageCapacity));
		new Handler(Looper.getMainLooper()).post(() -> {
			// No answer reaches a search that has been destroyed.
			if (listener != null) {
				listener.onGetPoiResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
