package com.norleren.musicpiceteacher.model;

import java.util.List;

/**
 * Title with its tag list; the list is stored by reference, not copied.
 */
public class TagCollection {

	private String title;
	private List<String> tags;

	public String getTitle() {

		return title;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public List<String> getTags() {

		return tags;
	}

	public void setTags(List<String> tags) {

		this.tags = tags;
	}

}
