/*
 * Serializable bean for contact details (mobile, email, address, zip code and remark), with plain
 * getters and setters that check no values.
 */
package com.norleren.musicpiceteacher.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {

	/**
	 * The fixed serialVersionUID of 1 is not recomputed, so serialized copies still load after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mobile;

	private String email;

	private String address;

	private String zipCode;

	private String remark;

	public String getMobile() {

		return mobile;
	}

	public void setMobile(String mobile) {

		this.mobile = mobile;
	}

	public String getEmail() {

		return email;
	}

	public void setEmail(String email) {

		this.email = email;
	}

	public String getAddress() {

		return address;
	}

	public void setAddress(String address) {

		this.address = address;
	}

	public String getZipCode() {

		return zipCode;
	}

	public void setZipCode(String zipCode) {

		this.zipCode = zipCode;
	}

	public String getRemark() {

		return remark;
	}

	public void setRemark(String remark) {

		this.remark = remark;
	}

}
