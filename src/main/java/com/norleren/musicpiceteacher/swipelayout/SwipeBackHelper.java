package com.norleren.musicpiceteacher.swipelayout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Puts a SwipeBackLayout around an activity's content.
 */
public class SwipeBackHelper {

	private Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs before setContentView. The window background is cleared so that what lies behind can
	 * show when the content slides; the content gets the theme background instead (see
	 * SwipeBackLayout.attachToActivity).
	 */
	public void onActivityCreate() {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		swipeBackLayout = new SwipeBackLayout(activity);
	}

	/**
	 * Runs after setContentView, when the decor view holds the content.
	 */
	public void onPostCreate() {
		// Must come after setContentView, or the decor view's child is not yet the content.
		swipeBackLayout.attachToActivity();
	}

	public View findViewById(int id) {
		// Null before onActivityCreate has run.
		return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
