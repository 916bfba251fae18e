/*
 * Turns a JSON array of class offers into ClassItem objects, each pairing its teaching types with
 * one price per type. Two input layouts are read: a "type" array of name/price objects, or
 * separate "teach_type" and "prices" arrays with the single "price" as fallback. After either
 * layout, the types are reordered so "学生上门" comes first, and subject ids are read from "subject".
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassItem {

	public static final String KEY_CLASS_PREFERENCES = "class_preferences";

	public static final String KEY_NAME = "name";

	public static final String KEY_PRICE = "price";

	public static final String KEY_SUBJECT_NAME = "subject_name";

	public static final String KEY_TEACH_TYPE = "teach_type";

	public static final String KEY_PRICES = "prices";

	public static final String KEY_CLASS_SIZE = "class_size";
	public static final String KEY_SUBJECT = "subject";

	public String classId;

	public String className;

	public String subjectName;

	public long price;

	public long[] prices;

	public String[] teachTypes;

	public int[] subjectIds;

	public static ArrayList<ClassItem> parseList(String json)
			throws JSONException {

		return parseList(new JSONArray(json));
	}

	public static ArrayList<ClassItem> parseList(JSONArray jsonArray)
			throws JSONException {

		ArrayList<ClassItem> items = new ArrayList<ClassItem>();
		// A null array, as optJSONArray gives for a missing key, yields an empty list rather than
		// an exception.
		if (jsonArray == null) {
			return items;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			ClassItem item = new ClassItem();
			item.classId = object.optString("id");
			item.className = object.optString(KEY_NAME);
			item.subjectName = object.optString(KEY_SUBJECT_NAME);
			item.price = object.optLong(KEY_PRICE);
			JSONArray typeArray = object.optJSONArray("type");
			if (typeArray != null) {
				int typeLen = typeArray.length();
				item.teachTypes = new String[typeLen];
				item.prices = new long[typeLen];
				for (int j = 0; j < typeLen; j++) {
					JSONObject typeObject = typeArray.getJSONObject(j);
					item.teachTypes[j] = typeObject.optString("name");
					item.prices[j] = typeObject.optLong("price");
				}
			} else {
				// When there is no "type" array, the object must carry a "teach_type" array,
				// because its length is read right away.
				JSONArray types = object.optJSONArray(KEY_TEACH_TYPE);
				int len = types.length();
				item.teachTypes = new String[len];
				for (int j = 0; j < len; j++) {
					item.teachTypes[j] = types.getString(j);
				}
				JSONArray pricesArray = object.optJSONArray(KEY_PRICES);
				if (pricesArray != null) {
					int pricesLen = pricesArray.length();
					item.prices = new long[pricesLen];
					for (int j = 0; j < pricesLen; j++) {
						item.prices[j] = pricesArray.getLong(j);
					}
				} else {
					// With no "prices" array, the single price is repeated at most twice: two or
					// more types give two entries, and one type gives one.
					if (len > 1) {
						item.prices = new long[] { item.price, item.price };
					} else {
						item.prices = new long[] { item.price };
					}
				}
			}

			// Puts "学生上门" first when "老师上门" leads: types ["老师上门", X] become ["学生上门", "老师上门"], and
			// prices [200, 150] become [150, 200]. This step needs at least two prices.
			if (item.teachTypes.length > 1 && "老师上门".equals(item.teachTypes[0])) {
				item.teachTypes[0] = "学生上门";
				item.teachTypes[1] = "老师上门";
				long tmp = item.prices[0];
				item.prices[0] = item.prices[1];
				item.prices[1] = tmp;
			}

			// Every object must carry a "subject" array, whose entries are read as ints.
			JSONArray subjects = object.optJSONArray(KEY_SUBJECT);
			int subjectLen = subjects.length();
			item.subjectIds = new int[subjectLen];
			for (int j = 0; j < subjectLen; j++) {
				item.subjectIds[j] = subjects.getInt(j);
			}
			items.add(item);
		}
		return items;
	}

	@Override
	public String toString() {

		return "ClassItem{" + "id='" + classId + '\'' + ", name='" + className
				+ '\'' + ", subject_name='" + subjectName + '\'' + ", price="
				+ price + ", prices=" + Arrays.toString(prices) + ", teach_type="
				+ Arrays.toString(teachTypes) + ", subject="
				+ Arrays.toString(subjectIds) + '}';
	}
}
