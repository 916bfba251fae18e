// Stand-in for the Baidu map SDK: BitmapDescriptor, a marker icon (the plain view draws none).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
