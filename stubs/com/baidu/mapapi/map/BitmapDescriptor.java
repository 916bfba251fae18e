// Stand-in for the Baidu map SDK: BitmapDescriptor, a marker icon (a drawable the map decodes).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
