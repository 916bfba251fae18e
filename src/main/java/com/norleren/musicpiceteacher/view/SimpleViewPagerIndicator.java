/*
 * Lays out one equal-width title per page and draws a 2dp underline whose left edge follows the
 * scroll value. The pager is not observed here. The owner must call setViewpager so that taps
 * switch pages, and must call updateScroll from the pager's scroll callbacks so that the line
 * moves.
 */
package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles with an underline that follows the pager; tapping a title opens its page.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private final Paint paint = new Paint();
	private ViewPager viewPager;
	/** Page position plus the scroll offset towards the next page, e.g. 1.5 between pages 1 and 2. */
	private float scroll;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF19DDB4);
	}

	public void setTitles(String[] titles) {
		// Replaces any earlier titles. Each title gets weight 1, so all of them share the width
		// equally.
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int page = i;
			TextView titleView = new TextView(getContext());
			titleView.setText(titles[i]);
			titleView.setGravity(Gravity.CENTER);
			titleView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(page);
					}
				}
			});
			addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setViewpager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void updateScroll(int position, float offset) {
		scroll = position + offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the line lies on top of the titles.
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			float tabWidth = getWidth() / (float) getChildCount();
			float lineHeight = 2 * getResources().getDisplayMetrics().density;
			// With 3 titles on 300 px, a scroll of 1.5 gives a line from 150 to 250 px.
			canvas.drawRect(scroll * tabWidth, getHeight() - lineHeight, (scroll + 1) * tabWidth,
					getHeight(), paint);
		}
	}
}
