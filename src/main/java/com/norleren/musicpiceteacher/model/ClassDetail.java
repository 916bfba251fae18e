/*
 * Serializable record of one lesson within an order, holding its number, a status code and the
 * time of each state change, all as strings. OrderItem.parseList fills one record per entry of an
 * order's class detail and counts those with status "3" or "4" as finished.
 */
package com.norleren.musicpiceteacher.model;

import java.io.Serializable;

public class ClassDetail implements Serializable {

	private static final long serialVersionUID = -5061607799661228880L;
	private String no;
	/**
	 * Holds "0" until set. OrderItem.parseList overwrites it with whatever the entry holds, or ""
	 * when the key is missing.
	 */
	private String status = "0";
	private String canceledTime; // 取消时间
	private String refundedTime; // 退款完成时间
	private String refundingTime; // 退款时间
	private String settlementTime; // 结算时间
	private String completedTime; // 完成时间
	private String consumedTime; // 消费时间
	/**
	 * Stays -1 until setIndex is called; OrderItem.parseList never sets it.
	 */
	private int index = -1;

	public String getNo() {

		return no;
	}

	public void setNo(String no) {

		this.no = no;
	}

	public String getStatus() {

		return status;
	}

	public void setStatus(String status) {

		this.status = status;
	}

	public String getCanceledTime() {

		return canceledTime;
	}

	public void setCanceledTime(String canceledTime) {

		this.canceledTime = canceledTime;
	}

	public String getRefundedTime() {

		return refundedTime;
	}

	public void setRefundedTime(String refundedTime) {

		this.refundedTime = refundedTime;
	}

	public String getRefundingTime() {

		return refundingTime;
	}

	public void setRefundingTime(String refundingTime) {

		this.refundingTime = refundingTime;
	}

	public String getSettlementTime() {

		return settlementTime;
	}

	public void setSettlementTime(String settlementTime) {

		this.settlementTime = settlementTime;
	}

	public String getCompletedTime() {

		return completedTime;
	}

	public void setCompletedTime(String completedTime) {

		this.completedTime = completedTime;
	}

	public String getConsumedTime() {

		return consumedTime;
	}

	public void setConsumedTime(String consumedTime) {

		this.consumedTime = consumedTime;
	}

	public int getIndex() {

		return index;
	}

	public void setIndex(int index) {

		this.index = index;
	}

}
