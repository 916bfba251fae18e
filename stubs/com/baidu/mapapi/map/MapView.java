// Stand-in for the Baidu map SDK: MapView, a plain view (no tiles are drawn) holding the map's
// in-memory state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(context.getResources());
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing runs in the background of a plain view, so there is nothing to pause or release.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
