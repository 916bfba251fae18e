// Stand-in for the Baidu search SDK: PoiDetailResult (no detail search is ever asked for).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
