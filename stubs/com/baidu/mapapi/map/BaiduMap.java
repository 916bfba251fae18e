// Stand-in for the Baidu map SDK: BaiduMap, the map's state (status, listeners) kept in
// memory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private MapStatusUpdate status;
	private OnMarkerDragListener markerDragListener;
	private OnMapLongClickListener mapLongClickListener;

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	// The plain view keeps no overlays, so there is nothing to clear.
	public void clear() {
	}

	/** Markers are the only overlays. */
	public Overlay addOverlay(OverlayOptions options) {
		return new Marker(((MarkerOptions) options).position);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update;
	}

	/** A long press dx, dy pixels from the centre: 256 pixels span the world at zoom 0. */
	void longClick(float dx, float dy) {
		if (mapLongClickListener != null && status != null) {
			// Linear in latitude, unlike the SDK's Mercator map, where a pixel spans fewer degrees
			// away from the equator.
			double degrees = 360 / (256 * Math.pow(2, status.zoom));
			mapLongClickListener.onMapLongClick(new LatLng(status.target.latitude - dy * degrees, status.target.longitude + dx * degrees));
		}
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
