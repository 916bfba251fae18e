package com.norleren.musicpiceteacher.view;

import android.app.Activity;

/**
 * The name MainActivity uses for WindowHelper.init.
 */
public class ActivityHelper extends WindowHelper {

	/**
	 * Only forwards to WindowHelper.init, so the same ordering rule applies.
	 */
	public static void initActivity(Activity activity) {
		init(activity);
	}
}
