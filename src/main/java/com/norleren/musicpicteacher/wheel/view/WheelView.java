package com.norleren.musicpicteacher.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical picker showing a few rows around the current item, which sits in the middle row at
 * full strength. Dragging moves the current item one row per row height; tapping a row makes it
 * current.
 */
public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private float lastY;
	private boolean moved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Kept as given until an adapter is set; from then on it is held inside the items.
	 */
	public void setCurrentItem(int index) {
		currentItem = index;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Clamped on every rebuild, so a value set before an adapter arrives is brought into range
		// here.
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		// With 5 rows and item 0, first is -2, giving two blank rows and then items 0 to 2. With
		// an even count the current item sits below the middle.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			// Rows before the first or after the last item keep their place but show nothing.
			View row = adapter.getItem(Math.max(0, Math.min(i, count - 1)), null, this);
			row.setVisibility(i < 0 || i >= count ? INVISIBLE : VISIBLE);
			row.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(row);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		// At least 1, so a drag before layout, when the height is 0, does not divide by zero.
		float rowHeight = Math.max(1, getChildAt(0).getHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up shows later items.
			int rows = (int) ((lastY - event.getY()) / rowHeight);
			// Truncation keeps the remainder: with 40 px rows, a 100 px drag moves 2 items and
			// carries 20 px.
			if (rows != 0) {
				moved = true;
				// lastY moves by whole rows only, so partial distance builds up across moves.
				lastY -= rows * rowHeight;
				setCurrentItem(currentItem + rows);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// The row is counted from the first child's top. A tap on a blank row past either
				// end is clamped by rebuild.
				int row = (int) ((event.getY() - getChildAt(0).getTop()) / rowHeight);
				setCurrentItem(currentItem - visibleItems / 2 + row);
			}
			break;
		}
		return true;
	}
}
