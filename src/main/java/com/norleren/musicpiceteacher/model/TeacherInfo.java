/*
 * Holds a teacher's full profile as parsed from JSON: personal and bank fields, classes,
 * experiences, photos, location, statistics and teaching areas. parse builds it and hands classes
 * to ClassItem, experiences to Experience and areas to CityGroup. parse also ensures areaRanges is
 * non-null, which getAreaLabel, getDistrictNames and setArea all rely on. copy returns a shallow
 * duplicate that shares every list with the original.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfo {

	// 地址
	public String address;

	// 银行账户
	public String bankAccount = "";

	// 银行名称
	public String bankName;

	// 证书
	public String certificate;

	// 课程
	public ArrayList<ClassItem> classes;

	// 案例描述
	public String caseDesc;

	// 教学经历
	public ArrayList<Experience> experiences;

	// 特色描述
	public String featureDesc;

	// 性别
	public String gender;

	// 毕业学校
	public String graduated;

	// 头像
	public String headImg;

	public String idCard;

	public String idNo;

	/**
	 * Starts true, but parse overwrites it with optBoolean, so a missing "is_listening" ends up
	 * false.
	 */
	public boolean isListening = true;

	public double latitude;

	// 学习描述
	public String learnDesc;

	public double longitude;

	public int orderCount;

	public ArrayList<String> photos;

	// 专业
	public String profession;

	public String realName;

	public String reason;

	public String showDesc;

	public int status;

	public String summary;

	// 教龄
	public int teachAges;

	public long totalMoney;

	public int viewToday;

	public int viewTotal;

	// 地区范围
	public ArrayList<CityGroup> areaRanges;

	public String remark;

	/**
	 * The lists are shared, not duplicated: setArea on the copy clears and refills the same
	 * areaRanges list that the original holds.
	 */
	public TeacherInfo copy() {

		TeacherInfo info = new TeacherInfo();
		info.address = address;
		info.bankAccount = bankAccount;
		info.bankName = bankName;
		info.certificate = certificate;
		info.classes = classes;
		info.caseDesc = caseDesc;
		info.experiences = experiences;
		info.featureDesc = featureDesc;
		info.gender = gender;
		info.graduated = graduated;
		info.headImg = headImg;
		info.idCard = idCard;
		info.idNo = idNo;
		info.isListening = isListening;
		info.latitude = latitude;
		info.learnDesc = learnDesc;
		info.remark = remark;
		info.longitude = longitude;
		info.orderCount = orderCount;
		info.photos = photos;
		info.profession = profession;
		info.realName = realName;
		info.reason = reason;
		info.showDesc = showDesc;
		info.status = status;
		info.summary = summary;
		info.teachAges = teachAges;
		info.totalMoney = totalMoney;
		info.viewToday = viewToday;
		info.viewTotal = viewTotal;
		info.areaRanges = areaRanges;
		return info;
	}

	/**
	 * 教学区域描述
	 */
	public String getAreaLabel() {

		// Only the first group is described. areaRanges must be non-null, which parse ensures but
		// a bare new TeacherInfo() does not.
		if (areaRanges.size() > 0) {
			if (areaRanges.get(0).isAll) {
				// For a first group with isAll set and city name X, the label is "全" followed by
				// X.
				return "全"
						+ areaRanges.get(0).cityName;
			} else {
				return getDistrictNames();
			}
		}
		return null;
	}

	public String getDistrictNames() {

		if (areaRanges.size() > 0) {
			CityGroup city = areaRanges.get(0);
			if (city != null && city.districts.size() > 0) {
				StringBuffer sb = new StringBuffer();
				// Districts ["A", "B"] build "A,B,", and the step below drops the trailing comma.
				for (String name : city.districts) {
					sb.append(name).append(",");
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			}
		}
		// Returns null when there is no group or the first group has no districts. city.districts
		// must be non-null, which parseCities and setArea both ensure.
		return null;
	}

	/**
	 * 设置教学区域，替换已有的区域
	 * 
	 * @param cityName
	 *            城市名称
	 * @param districts
	 *            城区，以逗号分隔
	 * @param isAll
	 *            是否全市
	 */
	public void setArea(String cityName, String districts, boolean isAll) {

		CityGroup city = new CityGroup();
		city.isAll = isAll;
		if (cityName != null && cityName.length() > 0) {
			city.cityName = cityName;
		}
		city.districts = new ArrayList<String>();
		if (districts != null && districts.length() > 0) {
			// String.split drops trailing empty pieces, so "A,B," gives [A, B], while "A,,B" keeps
			// an empty middle entry.
			String[] areas = districts.split(",");
			for (int j = 0; j < areas.length; j++) {
				city.districts.add(areas[j]);
			}
		}
		// Clears the existing list in place rather than replacing it, so any object that shares it
		// through copy sees the change.
		areaRanges.clear();
		areaRanges.add(city);
	}

	/**
	 * 解析老师信息
	 */
	public static TeacherInfo parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		TeacherInfo info = new TeacherInfo();
		// A missing "classes" or "experiences" key gives an empty list, because both parsers
		// return an empty list for null.
		info.classes = ClassItem.parseList(object.optJSONArray("classes"));
		info.experiences = Experience.parseList(object
				.optJSONArray("experiences"));
		info.summary = object.optString("summary");

		info.reason = object.optString("reason");
		info.profession = object.optString("profession");
		info.graduated = object.optString("graduated");
		info.address = object.optString("address");
		info.realName = object.optString("real_name");
		info.headImg = object.optString("head_img");
		info.gender = object.optString("gender");
		info.bankName = object.optString("bank_name");
		info.bankAccount = object.optString("bank_account");
		info.learnDesc = object.optString("learn_desc");
		info.showDesc = object.optString("show_desc");
		info.featureDesc = object.optString("feature_desc");
		info.caseDesc = object.optString("case_desc");
		info.idNo = object.optString("id_no");
		info.certificate = object.optString("certificate");
		info.idCard = object.optString("id_card");
		info.isListening = object.optBoolean("is_listening");
		// A missing top-level status is told apart from a status of 0; without it the status
		// defaults to 2.
		if (object.has("status")) {
			info.status = object.optInt("status");
		} else {
			info.status = 2;
		}
		info.teachAges = object.optInt("teach_ages");
		info.viewTotal = object.optInt("view_total");
		info.viewToday = object.optInt("view_today");
		info.orderCount = object.optInt("order_count");
		info.totalMoney = object.optLong("total_money");
		// photos stays null when the key is missing, unlike classes and experiences.
		JSONArray photos = object.optJSONArray("photos");
		if (photos != null) {
			info.photos = new ArrayList<String>();
			for (int i = 0; i < photos.length(); i++) {
				info.photos.add(photos.getString(i));
			}
		}
		JSONObject location = object.optJSONObject("location");
		if (location != null) {
			// optDouble yields NaN for a key missing inside location; with no location at all,
			// both values stay 0.0.
			info.latitude = location.optDouble("lat");
			info.longitude = location.optDouble("lon");
		}
		JSONArray areaRanges = object.optJSONArray("area_range");
		if (areaRanges != null) {
			info.areaRanges = CityGroup.parseCities(areaRanges);
		}
		// parseCities never returns null, so this branch only covers a missing "area_range".
		if (info.areaRanges == null) {
			info.areaRanges = new ArrayList<CityGroup>();
		}

		return info;
	}

}
