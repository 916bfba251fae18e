package com.norleren.musicpiceteacher.swipelayout;

/**
 * What an activity that closes with a swipe from the left edge offers.
 */
public interface SwipeBackInterface {

	SwipeBackLayout getSwipeBackLayout();

	/**
	 * Turns the edge drag on or off.
	 */
	void setSwipeBackEnable(boolean enable);

	/**
	 * Slides the screen off to the right, then finishes the activity.
	 */
	void finishWithSwipe();
}
