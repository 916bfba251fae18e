/*
 * Entry of CategoryNode.images and its cover; the selector fills only path.
 */
package com.norleren.musicpiceteacher.model;

/**
 * 相册目录里的一张图片，path 为其绝对路径
 */
public class CategoryItem {

	public String path;
}
