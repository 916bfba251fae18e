package com.norleren.musicpiceteacher.swipelayout;

import android.app.Activity;
import android.os.Build;

/**
 * Window changes needed by the swipe-back gesture.
 */
public class SwipeUtils {

	/**
	 * Makes the activity's window translucent, so the screen below shows while this one slides
	 * away. Only API 30 and later offer this call; older systems keep the window opaque.
	 */
	public static void prepareForFinish(Activity activity) {
		if (Build.VERSION.SDK_INT >= 30) {
			activity.setTranslucent(true);
		}
	}
}
