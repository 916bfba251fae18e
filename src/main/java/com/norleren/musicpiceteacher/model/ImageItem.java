/*
 * Two items are equal when both paths match; an item with a null path equals nothing, not even
 * itself, and hashes to 0.
 */
package com.norleren.musicpiceteacher.model;

/**
 * 一张本地图片；选中列表靠 equals 比较路径
 */
public class ImageItem {

	public String path;

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
