package com.norleren.musicpiceteacher.util;

import android.text.TextUtils;

public class ImageNameUtils {

	/**
	 * True for no path and for http(s) addresses, false for a local file path.
	 */
	public static boolean isNullOrRemoteUrl(String path) {
		return TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://");
	}

	/**
	 * 以时间命名的新图片文件名，每次拍照不覆盖之前的照片
	 */
	public static String createImageFileName() {
		// Names differ only per millisecond, so two calls within one millisecond give the same
		// name.
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}
}
