/*
 * A ListView with only the layout constructor. It adds no behaviour to the framework list.
 */
package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of student ratings.
 */
public class CustomRateListView extends ListView {

	public CustomRateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
