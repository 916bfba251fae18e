// com.handmark.pulltorefresh.library.PullToRefreshListView: stands in for Android-PullToRefresh's
// list (not served); only the type of an unused field (BaseChildOrderFragment.listView), so a plain
// ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The library's class wraps a ListView rather than being one.
 */
public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
