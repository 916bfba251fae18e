/*
 * Parses a JSON array of orders into OrderItem objects, reading student, class, address and amount
 * fields plus a per-lesson breakdown from "class_detail". That breakdown becomes a list of
 * ClassDetail records, and finishedCount tallies how many have status "3" or "4". Equality and
 * hashing use orderId alone, so two parses of the same order are equal in sets and maps.
 */
package com.norleren.musicpiceteacher.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {

	private static final long serialVersionUID = -4688696802317780498L;

	public String orderId;

	public String teachType;

	public String subjectName;

	public String studentUserName;

	public String studentRealName;

	public String studentId;

	public String className;

	public String studentPhone;

	public String studentHeadImg;

	public String teachAddress;

	public String teacherId;

	public long orderAmount;

	public long payAmount;

	public long classPrice;

	public long ctime;

	public int status;

	public int quantity;

	public int classMin;

	public long finishedCount;

	/**
	 * Stays -1 until a caller sets it; parseList leaves it unchanged.
	 */
	public int sortIndex = -1;

	// 课程详情 - 课消
	public List<ClassDetail> classDetails;

	/**
	 * 解析订单列表
	 */
	public static ArrayList<OrderItem> parseList(String json)
			throws JSONException {

		ArrayList<OrderItem> list = new ArrayList<OrderItem>();
		JSONArray data = new JSONArray(json);
		for (int i = 0; i < data.length(); i++) {
			JSONObject object = data.getJSONObject(i);
			OrderItem item = new OrderItem();
			item.orderId = object.optString("order_id");
			item.teachType = object.optString("teach_type");
			item.subjectName = object.optString("subject_name");
			item.studentUserName = object.optString("student_user_name");
			item.studentRealName = object.optString("student_real_name");
			item.studentId = object.optString("student_id");
			item.className = object.optString("class_name");
			item.studentPhone = object.optString("student_phone");
			item.teachAddress = object.optString("teach_address");
			item.studentHeadImg = object.optString("student_head_img");
			item.teacherId = object.optString("teacher_id");
			item.orderAmount = object.optLong("order_amount");
			item.payAmount = object.optLong("pay_amount");
			item.classPrice = object.optLong("class_price");
			item.ctime = object.optLong("ctime");
			// Numeric fields fall back to 0 when a key is missing or its value is not numeric.
			item.status = object.optInt("status");
			item.quantity = object.optInt("quantity");
			item.classMin = object.optInt("class_min");

			// optString yields "" for a missing key, which TextUtils.isEmpty skips. Any other text
			// is parsed again as a JSON object, so malformed text throws.
			String classDetail = object.optString("class_detail");
			if (!TextUtils.isEmpty(classDetail)) {
				JSONObject jsonObject = new JSONObject(classDetail);
				int count = jsonObject.length();
				if (count != 0) {
					item.classDetails = new ArrayList<ClassDetail>();
					int finishedCount = 0;
					// Entries are fetched by the keys "no_0", "no_1" and so on, up to the object's
					// key count, so the keys must run from 0 without gaps. For example, keys no_0
					// and no_2 give a count of 2, so no_1 is looked up, its subObject is null, and
					// the parse throws.
					for (int j = 0; j < count; j++) {
						ClassDetail detail = new ClassDetail();
						JSONObject subObject = jsonObject.optJSONObject("no_"
								+ j);
						detail.setNo(subObject.optString("no"));
						detail.setStatus(subObject.optString("status"));
						detail.setConsumedTime(subObject
								.optString("consumed_time"));
						detail.setRefundedTime(subObject
								.optString("refunded_time"));
						detail.setRefundingTime(subObject
								.optString("refunding_time"));
						detail.setCanceledTime(subObject
								.optString("canceled_time"));
						detail.setSettlementTime(subObject
								.optString("settlement_time"));
						detail.setCompletedTime(subObject
								.optString("completed_time"));
						// Example: statuses "3", "1" and "4" give three details and a
						// finishedCount of 2.
						if ("3".equals(detail.getStatus())
								|| "4".equals(detail.getStatus())) {
							finishedCount++;
						}
						item.classDetails.add(detail);
					}
					// Set only here, so orders without detail entries keep finishedCount 0 and
					// classDetails null.
					item.finishedCount = finishedCount;
				}
			}
			list.add(item);
		}
		return list;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderItem other = (OrderItem) obj;
		// Two orders with null ids are equal, which matches hashCode giving 31 for a null id.
		if (orderId == null) {
			if (other.orderId != null)
				return false;
		} else if (!orderId.equals(other.orderId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Leaves out classMin, finishedCount, sortIndex and classDetails.
		return "OrderItem [order_id=" + orderId + ", teach_type=" + teachType
				+ ", subject_name=" + subjectName + ", student_user_name="
				+ studentUserName + ", student_real_name=" + studentRealName
				+ ", student_id=" + studentId + ", class_name=" + className
				+ ", student_phone=" + studentPhone + ", student_head_img="
				+ studentHeadImg + ", teach_address=" + teachAddress
				+ ", teacher_id=" + teacherId + ", order_amount=" + orderAmount
				+ ", pay_amount=" + payAmount + ", class_price=" + classPrice
				+ ", ctime=" + ctime + ", status=" + status + ", quantity="
				+ quantity + "]";
	}

}
