package com.norleren.musicpiceteacher.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.norleren.musicpiceteacher.TeacherContext;

/**
 * 通用键值首选项（如银行名称 -> 图标地址）。用自己的文件，退出登录清空 "usp" 时不受影响。
 */
public class PrefsUtil {

	/**
	 * A separate file, so clearing "usp" on logout leaves these values.
	 */
	private static final String PREFS_NAME = "app_prefs";

	private static PrefsUtil instance;

	/**
	 * Like UserPrefs, the file is opened through the application, so the context is not kept.
	 */
	public static PrefsUtil getInstance(Context context) {
		if (instance == null) {
			// One shared instance; the context argument is not used.
			instance = new PrefsUtil();
		}
		return instance;
	}

	public SharedPreferences getPreferences() {
		// The file is opened through the application on every call.
		return TeacherContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
