package com.norleren.musicpiceteacher.model;

import java.util.List;

public class CategoryNode {


	public String title;


	public String code;


	public CategoryItem parent;


	public List<CategoryItem> children;

	/**
	 * Compares code ignoring case. A non-null object of another type throws ClassCastException,
	 * which is caught and falls back to identity; a null this.code throws.
	 */
	@Override
	public boolean equals(Object o) {

		try {
			CategoryNode that = (CategoryNode) o;
			return this.code.equalsIgnoreCase(that.code);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
