package com.norleren.musicpiceteacher.model;

import java.util.List;

public class CategoryNode {


	public String name;


	public String path;


	public CategoryItem cover;


	public List<CategoryItem> images;

	/**
	 * Compares path ignoring case; null is never equal. A non-null object of another type throws
	 * ClassCastException, which is caught and falls back to identity; a null this.path throws.
	 */
	@Override
	public boolean equals(Object o) {

		try {
			CategoryNode that = (CategoryNode) o;
			return that != null && this.path.equalsIgnoreCase(that.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	/** The same for paths that differ only in case, as equals needs. */
	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; path != null && i < path.length(); i++) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		}
		return hash;
	}
}
