// Stand-in for the Baidu map SDK: Overlay, something placed on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
