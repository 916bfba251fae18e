/*
 * A shared file helper. It reads whole files by path, stores UTF-8 text under key names in the
 * app's private files directory, and turns gallery Uris into file paths. writeFile and
 * readFileIfFresh work as a pair: the file's modification time serves as the write time that the
 * age check compares against.
 */
package com.norleren.musicpiceteacher.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写：应用私有目录里的文本缓存，以及按路径读取整个文件
 */
public class FileManager {

	private static FileManager instance;

	private FileManager() {
	}

	/**
	 * Created on the first call and reused afterwards. It holds no fields that calls depend on.
	 */
	public static FileManager getInstance() {
		if (null == instance) {
			instance = new FileManager();
		}
		return instance;
	}

	/**
	 * The whole file, or null when it is missing or unreadable.
	 */
	public byte[] readBytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] readBytesFile(String path) {
		return readBytes(path);
	}

	/**
	 * 扩展名（含 "."），没有时为 ""
	 */
	public String getSuffix(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Only the last path segment is used, so "a/b.tar.gz" gives ".gz" and "dir.x/file" gives
		// "" because its dot is in a folder name.
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * The text stored under key if it was written less than maxAgeMillis ago, else "".
	 */
	public String readFileIfFresh(Context context, String key, long maxAgeMillis) {
		File file = new File(context.getFilesDir(), key);
		// A missing file reports lastModified 0, so its age exceeds any ordinary limit and "" is
		// returned. A maxAgeMillis of 0 or less always returns "".
		if (System.currentTimeMillis() - file.lastModified() >= maxAgeMillis) {
			return "";
		}
		byte[] bytes = readBytes(file.getPath());
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	public void writeFile(Context context, String key, String content) {
		try {
			Files.write(new File(context.getFilesDir(), key).toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 由相册返回的 Uri 取图片文件路径（MediaStore 的 DATA 列）；file:// 直接取路径
	 */
	public String getImagePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are looked up in MediaStore. A null cursor or an empty result leaves path
		// null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
