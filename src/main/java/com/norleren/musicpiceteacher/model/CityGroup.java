/*
 * Builds CityGroup lists from JSON. The string overload parses a JSON array and hands it to the
 * array overload, which turns each element into one group with a city name, an all-city flag and
 * its district names. Every group gets a non-null districts list, which is empty when "dist" is
 * missing.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市分组
 */
public class CityGroup {

	public String cityName;
	public boolean isAll;
	public ArrayList<String> districts;

	private static final String CITY_KEY = "City";

	public static ArrayList<CityGroup> parseCities(String json)
			throws JSONException {

		return parseCities(new JSONArray(json));
	}

	public static ArrayList<CityGroup> parseCities(JSONArray array)
			throws JSONException {

		ArrayList<CityGroup> cities = new ArrayList<CityGroup>();
		// Each element must be an object, because getJSONObject throws otherwise and that stops
		// the whole parse.
		for (int i = 0; i < array.length(); i++) {
			CityGroup city = new CityGroup();
			JSONObject cityObject = array.getJSONObject(i);
			city.cityName = cityObject.optString("city");
			city.isAll = cityObject.optBoolean("is_all");
			city.districts = new ArrayList<String>();
			JSONArray districtsArray = cityObject.optJSONArray("dist");
			if (districtsArray != null) {
				for (int j = 0; j < districtsArray.length(); j++) {
					city.districts.add(districtsArray.getString(j));
				}
			}
			cities.add(city);
		}
		return cities;
	}
}
