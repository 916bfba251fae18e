package com.norleren.musicpiceteacher.view;

import android.app.Activity;
import android.view.Window;

/**
 * Window setup shared by the top-level activities. It runs in onCreate before setContentView and
 * touches no views, since none exist yet.
 */
public class WindowHelper {

	public static void init(Activity activity) {
		// The framework throws if this runs after content has been added to the window.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
