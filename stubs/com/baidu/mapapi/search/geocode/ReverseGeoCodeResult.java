// Stand-in for the Baidu search SDK: ReverseGeoCodeResult, the address of a point (that of the
// nearest place) and the places near it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReverseGeoCodeResult {

	/** district, street, street number: "东城区" "东长安街" "1号" */
	private static final Pattern ADDRESS = Pattern.compile("(.*?[区县])?(.*?)(\\d+号)?");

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

	public AddressComponent getAddressDetail() {
		PoiInfo nearest = poiList.get(0);
		Matcher parts = ADDRESS.matcher(nearest.address);
		parts.matches();
		AddressComponent component = new AddressComponent();
		component.city = nearest.city;
		component.street = parts.group(2);
		component.streetNumber = parts.group(3) == null ? "" : parts.group(3);
		return component;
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
