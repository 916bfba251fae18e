/*
 * Simple bean pairing a key with an image URL and a link URL; the getters and setters store and
 * return values unchanged.
 */
package com.norleren.musicpiceteacher.model;

/**
 * <p>
 * <b>标签值</b>
 * </p>
 */
public class LabeledValue {

	// 键
	private String key;

	// 图片地址
	private String imageUrl;

	// 链接地址
	private String linkUrl;

	public String getKey() {

		return key;
	}

	public void setKey(String key) {

		this.key = key;
	}

	public String getImageUrl() {

		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {

		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {

		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {

		this.linkUrl = linkUrl;
	}

}
