package com.norleren.musicpiceteacher.model;

import java.util.List;

public class CategoryNode {


	public String title;


	public String code;


	public CategoryItem parent;


	public List<CategoryItem> children;

	/**
	 * Compares code ignoring case; null is never equal. A non-null object of another type throws
	 * ClassCastException, which is caught and falls back to identity; a null this.code throws.
	 */
	@Override
	public boolean equals(Object o) {

		try {
			CategoryNode that = (CategoryNode) o;
			return that != null && this.code.equalsIgnoreCase(that.code);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	/** The same for codes that differ only in case, as equals needs. */
	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; code != null && i < code.length(); i++) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(code.charAt(i)));
		}
		return hash;
	}
}
