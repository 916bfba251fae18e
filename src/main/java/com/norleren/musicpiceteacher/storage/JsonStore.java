package com.norleren.musicpiceteacher.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.norleren.musicpiceteacher.TeacherContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以键保存 JSONObject，存于自己的首选项文件，重启后仍在
 */
public class JsonStore {

	private static JsonStore instance;

	/**
	 * Like UserPrefs, the file is opened through the application, so the context is not kept.
	 */
	public static JsonStore getInstance(Context context) {
		if (instance == null) {
			// One shared instance; the context argument is not used.
			instance = new JsonStore();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		// Its own file, "json_store", apart from the other preference files.
		return TeacherContext.getInstance().getSharedPreferences("json_store", Context.MODE_PRIVATE);
	}

	public void put(String key, JSONObject value) {
		// commit writes synchronously, so the value is on disk when this returns.
		getPreferences().edit().putString(key, value.toString()).commit();
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public JSONObject getJSONObject(String key) {
		String json = getPreferences().getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			// Stored text that does not parse reads as null, the same as a missing key.
			return null;
		}
	}
}
