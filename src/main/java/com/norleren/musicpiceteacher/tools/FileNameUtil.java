package com.norleren.musicpiceteacher.tools;

import java.io.File;

public class FileNameUtil {

	/**
	 * The file name without its folder and extension, e.g. "/sdcard/a/clip.3gp" gives "clip".
	 */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole. A name with no
		// dot is also returned whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
