/*
 * Static helpers for activities: fixed-name analytics events sent through MobclickAgent, setting a
 * result, finishing other screens and hiding the keyboard. As lifecycle callbacks it keeps a
 * static list of activities that have been created and not yet destroyed, which finishAll reads.
 * Only the create and destroy callbacks do anything.
 */
package com.norleren.musicpiceteacher.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面相关的静态工具：用户操作的统计事件、关闭其余页面、收起键盘。
 * Registered once as the application's lifecycle callbacks (TeacherContext.onCreate), so it
 * knows which activities are open.
 */
public class ActivityUtils implements Application.ActivityLifecycleCallbacks {

	/**
	 * Shared by all instances and the static helpers; an activity enters in onActivityCreated and
	 * leaves in onActivityDestroyed.
	 */
	private static final List<Activity> openActivities = new ArrayList<Activity>();

	public static void onPhotoDelete(Activity activity) {
		MobclickAgent.onEvent(activity, "photo_delete");
	}

	public static void onPhotoUpload(Activity activity) {
		MobclickAgent.onEvent(activity, "photo_upload");
	}

	public static void onPhotoUploaded(Activity activity) {
		MobclickAgent.onEvent(activity, "photo_uploaded");
	}

	public static void onAddClass(Activity activity) {
		MobclickAgent.onEvent(activity, "class_add");
	}

	public static void onEditClass(Activity activity) {
		MobclickAgent.onEvent(activity, "class_edit");
	}

	public static void onProfileSave(Activity activity) {
		MobclickAgent.onEvent(activity, "profile_save");
	}

	/**
	 * RESULT_OK tells the screen that opened the editor (MineFragment, request code 2) to refresh.
	 */
	public static void notifyProfileUpdated(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
	}

	/**
	 * Finishes every other open activity; the given one stays.
	 */
	public static void finishAll(Activity activity) {
		// Loops over a copy, so the list can change while the loop runs without breaking
		// iteration.
		for (Activity open : new ArrayList<Activity>(openActivities)) {
			// Compared by identity, so only the exact instance passed in is spared.
			if (open != activity) {
				open.finish();
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token works whichever view holds focus; flags 0.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Creation order is kept; the list is empty until the first activity is created.
		openActivities.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		openActivities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
