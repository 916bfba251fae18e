/*
 * Stores app and account settings in two private SharedPreferences files. One file holds the
 * first-use flag; the other holds the account, password, user id and verification status. Each
 * method fetches its file through the application context and writes with commit, which saves
 * synchronously before returning. One instance is shared through getInstance.
 */
package com.norleren.musicpiceteacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.model.TextFields;

/**
 * 用户首选项管理器，包括获取、存储、清除用户账号、密码、状态等具体信息。
 */
public class UserPrefs {

	private static UserPrefs instance;
	public static final String CONFIG_PREFS = "csp";
	public static final String USER_PREFS = "usp";

	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_ACC = "user_acc";
	public static final String KEY_USER_PASSWORD = "user_password";

	public static final String KEY_IS_USED = "is_used";
	
	public static final String KEY_VERIFY_STATUS = "user_verify_status";

	/**
	 * These are the values stored under KEY_VERIFY_STATUS. STATUS_NONE is also returned when
	 * nothing has been stored.
	 */
	public static final int STATUS_PENDING =  0;
	public static final int STATUS_PASSED = 1;
	public static final int STATUS_FAILED = -1;
	public static final int STATUS_NONE = 2;

	private UserPrefs() {

	}

	public static UserPrefs getInstance() {
		if (null == instance) {
			instance = new UserPrefs();
		}
		return instance;
	}

	/**
	 * 获取是否第一次打开新应用的记录
	 */
	public boolean isFirstUse() {
		SharedPreferences sp = TeacherContext.getInstance()
				.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
		// Reading also writes: the first call stores is_used = true and returns true, and every
		// later call returns false.
		boolean isUsed = sp.getBoolean(KEY_IS_USED, false);
		if (!isUsed) {
			sp.edit().putBoolean(KEY_IS_USED, true).commit();
		}

		return !isUsed;
	}



	/**
	 * 保存用户基本信息.
	 *
	 * @return 是否存储成功
	 */
	public boolean saveUser(TextFields user) {
		if (null == user) {
			return false;
		}
		SharedPreferences sp = TeacherContext.getInstance()
				.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_USER_ACC, user.phone);
		editor.putString(KEY_USER_PASSWORD, user.password);
		editor.putString(KEY_USER_ID, user.userId);
		editor.commit();
		return true;
	}



	public boolean verifyUser(TextFields user){

		return false;
	}

	public void saveAccount(String acc){
		SharedPreferences sp = TeacherContext.getInstance().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		// clear() empties the whole user file, so the password, user id and verification status
		// are removed and only the account remains.
		sp.edit().clear().putString(KEY_USER_ACC,acc).commit();
	}

	public TextFields getUser() {
		TextFields user = new TextFields();
		SharedPreferences sp = TeacherContext.getInstance()
				.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);

		// Keys that were never saved come back as null.
		user.userId = sp.getString(KEY_USER_ID, null);
		user.phone = sp.getString(KEY_USER_ACC, null);
		user.password = sp.getString(KEY_USER_PASSWORD, null);

		return user;
	}


	public int getVerifyStatus(){
		SharedPreferences sp = TeacherContext.getInstance()
				.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);

		return sp.getInt(KEY_VERIFY_STATUS, STATUS_NONE);
	}

	public void setVerifyStatus(int status){
		SharedPreferences sp = TeacherContext.getInstance()
				.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);

		sp.edit().putInt(KEY_VERIFY_STATUS,status).commit();
	}
}
