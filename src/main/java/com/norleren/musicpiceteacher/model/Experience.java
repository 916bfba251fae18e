/*
 * Parses a teacher's history entries from JSON, reading grade, school, profession and start year
 * as strings plus a list of teachers. A null array yields an empty list.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experience {

	public String grade;

	public String school;

	public String profession;

	public String startYear;

	public String[] teachers;

	public static ArrayList<Experience> parseList(JSONArray jsonArray)
			throws JSONException {

		ArrayList<Experience> experiences = new ArrayList<Experience>();
		if (jsonArray == null) {
			return experiences;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Experience exp = new Experience();
			exp.grade = object.optString("grade");
			exp.school = object.optString("school");
			exp.profession = object.optString("profession");
			exp.startYear = object.optString("start_year");
			// Each entry must contain a "teachers" array, because its length is read right away.
			JSONArray teachersArray = object.optJSONArray("teachers");
			int teacherLen = teachersArray.length();
			exp.teachers = new String[teacherLen];
			for (int j = 0; j < teacherLen; j++) {
				exp.teachers[j] = teachersArray.getString(j);
			}
			experiences.add(exp);
		}
		return experiences;
	}

}
