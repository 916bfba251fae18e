// Stand-in for the Baidu map SDK: FavoritePoiInfo, one favourite place.
package com.baidu.mapapi.favorite;

import com.baidu.mapapi.model.LatLng;

public class FavoritePoiInfo {

	String id;
	/**
	 * Unreadable here; Baidu's class offers getPoiName and getAddr.
	 */
	private String name;
	private LatLng pt;
	private String addr;

	public FavoritePoiInfo poiName(String name) {
		this.name = name;
		return this;
	}

	public FavoritePoiInfo pt(LatLng pt) {
		this.pt = pt;
		return this;
	}

	public FavoritePoiInfo addr(String addr) {
		this.addr = addr;
		return this;
	}

	public String getID() {
		return id;
	}

	public LatLng getPt() {
		return pt;
	}
}
