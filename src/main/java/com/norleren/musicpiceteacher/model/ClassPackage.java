/*
 * Parses a JSON array of class packages, each with a name, an owner id, a lesson quantity, a
 * discount and the ids of the classes it bundles.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPackage {

	public String packageId;

	public String userId;

	public String packageName;

	public int quantity;

	/**
	 * 折扣率（接口返回值除以 10）
	 */
	public float discount;

	/**
	 * parseList does not fill this field; here only toString reads it.
	 */
	public String classes;

	public String[] classIds;

	public static ArrayList<ClassPackage> parseList(String json)
			throws JSONException {

		JSONArray array = new JSONArray(json);
		ArrayList<ClassPackage> list = new ArrayList<ClassPackage>();
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject object = array.getJSONObject(i);
			ClassPackage pc = new ClassPackage();
			// getJSONArray makes "class_ids" required, so an element without it throws and stops
			// the whole parse.
			JSONArray classIdsArray = object.getJSONArray("class_ids");
			pc.classIds = new String[classIdsArray.length()];
			for (int j = 0; j < classIdsArray.length(); j++) {
				pc.classIds[j] = classIdsArray.optString(j);
			}
			pc.packageId = object.optString("id");
			pc.userId = object.optString("user_id");
			pc.packageName = object.optString("name");
			pc.quantity = object.optInt("quantity");
			// Dividing by 10f keeps the fraction: a discount of 85 becomes 8.5, and a missing
			// discount becomes 0.
			pc.discount = object.optInt("discount") / 10f;
			list.add(pc);
		}

		return list;
	}

	@Override
	public String toString() {

		return "ClassPackage{" + "name='" + packageName + '\'' + ", id='"
				+ packageId + '\'' + ", user_id='" + userId + '\''
				+ ", quantity=" + quantity + ", discount=" + discount
				+ ", classes='" + classes + '\'' + ", class_ids="
				+ Arrays.toString(classIds) + '}';
	}
}
