// Stand-in for the Baidu map SDK: CoordinateConverter. Every stand-in point is bd09ll already, so
// the conversion keeps the point as it is.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	private LatLng coord;

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	/**
	 * The SDK shifts a COMMON (gcj02) point to bd09ll; this stub returns it as given.
	 */
	public LatLng convert() {
		return coord;
	}

	public enum CoordType {
		COMMON
	}
}
