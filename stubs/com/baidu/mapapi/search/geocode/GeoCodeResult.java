// Stand-in for the Baidu search SDK: GeoCodeResult (no forward geocode is ever asked for).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
