// Stand-in for the Baidu map SDK: MapView, a plain view (no tiles are drawn) holding the map's
// in-memory state. A long press turns the touched point into coordinates around the map's target.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map;
	private final GestureDetector gestures;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.longClick(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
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
