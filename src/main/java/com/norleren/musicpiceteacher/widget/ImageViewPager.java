/*
 * A ViewPager with only the layout constructor. Paging behaviour is the framework's own.
 */
package com.norleren.musicpiceteacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of full-screen photos.
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
