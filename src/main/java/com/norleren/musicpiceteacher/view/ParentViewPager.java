package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the four main tabs. A horizontal drag that a page's own pager (the home banner) can
 * still take goes to that inner pager first; ViewPager.canScroll already does this.
 */
public class ParentViewPager extends ViewPager {

	/**
	 * Needed to inflate from XML; drag routing is ViewPager's own.
	 */
	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
