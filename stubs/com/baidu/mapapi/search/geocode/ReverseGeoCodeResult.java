// Stand-in for the Baidu search SDK: ReverseGeoCodeResult, the address of a point (that of the
// nearest place) and the places near it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {

	private final LatLng location;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(LatLng location, List<PoiInfo> poiList) {
		this.location = location;
		this.poiList = poiList;
	}

	public String getAddress() {
		return poiList.get(0).city + poiList.get(0).address;
	}

	public LatLng getLocation() {
		return location;
	}

	/** The address is not split into its parts: AddressActivity never asks for them. */
	public AddressComponent getAddressDetail() {
		return new AddressComponent();
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public static class AddressComponent {
		public String city;
		public String street;
		public String streetNumber;
	}
}
