// Stand-in for the Baidu map SDK: BaiduMap, the map's state (markers, status, listeners) kept in
// memory.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final Resources resources;
	private final List<Overlay> overlays = new ArrayList<>();
	private MapStatusUpdate status;
	private OnMarkerDragListener markerDragListener;
	private OnMapLongClickListener mapLongClickListener;

	BaiduMap(Resources resources) {
		this.resources = resources;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void clear() {
		overlays.clear();
	}

	/** Markers are the only overlays; like the real map, an icon that is not a bitmap is refused. */
	public Overlay addOverlay(OverlayOptions options) {
		MarkerOptions marker = (MarkerOptions) options;
		Bitmap icon = BitmapFactory.decodeResource(resources, marker.icon.resourceId);
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		Marker overlay = new Marker(marker.position, icon);
		overlays.add(overlay);
		return overlay;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update;
	}

	/** A long press dx, dy pixels from the centre: 256 pixels span the world at zoom 0. */
	void longClick(float dx, float dy) {
		if (mapLongClickListener != null && status != null) {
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
