// Stand-in for Baidu's search servers (no class of the real SDK): the table of places in
// places.tsv (name, address, city, lat, lon) that PoiSearch and GeoCoder search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Places {

	/** How far from a point a place still counts as near it. */
	private static final double NEAR_KM = 20;

	private static final List<PoiInfo> ALL = load();

	/** The places of the city whose name or address holds the keyword, at most max of them. */
	public static List<PoiInfo> search(String city, String keyword, int max) {
		List<PoiInfo> found = new ArrayList<>();
		for (PoiInfo place : ALL) {
			if (found.size() < max && place.city.startsWith(city)
					&& (place.name.contains(keyword) || place.address.contains(keyword))) {
				found.add(place);
			}
		}
		return found;
	}

	/** The places near the point, nearest first. */
	public static List<PoiInfo> near(LatLng point) {
		List<PoiInfo> found = new ArrayList<>();
		for (PoiInfo place : ALL) {
			if (km(place.location, point) <= NEAR_KM) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(place -> km(place.location, point)));
		return found;
	}

	private static double km(LatLng a, LatLng b) {
		double dx = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return 111.2 * Math.hypot(dx, a.latitude - b.latitude);
	}

	private static List<PoiInfo> load() {
		List<PoiInfo> places = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] field = line.split("\t");
				if (line.startsWith("#") || field.length < 5) {
					continue;
				}
				PoiInfo place = new PoiInfo();
				place.name = field[0];
				place.address = field[1];
				place.city = field[2];
				place.location = new LatLng(Double.parseDouble(field[3]), Double.parseDouble(field[4]));
				places.add(place);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return places;
	}
}
