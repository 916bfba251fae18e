package com.norleren.musicpiceteacher.model;

/**
 * <p>
 * <b>标签值</b>
 * </p>
 */
public class LabeledValue {

	// 键
	private String key;

	// 值
	private String value;

	// 标签
	private String label;

	public String getKey() {

		return key;
	}

	public void setKey(String key) {

		this.key = key;
	}

	public String getValue() {

		return value;
	}

	public void setValue(String value) {

		this.value = value;
	}

	public String getLabel() {

		return label;
	}

	public void setLabel(String label) {

		this.label = label;
	}

}
