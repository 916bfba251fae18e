package com.norleren.musicpiceteacher.swipelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts at the left edge moves the content to the right;
 * let go past a third of the width and the activity finishes, otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity activity;
	private View content;
	private boolean enabled = true;
	private int edgeSize;
	private int touchSlop;
	private float downX;
	private float downY;
	/** Set while a touch that began at the edge is being followed. */
	private boolean tracking;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		// Touches starting within 20 dp of the left edge, e.g. 60 px at density 3.
		edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		enabled = enable;
	}

	/**
	 * Moves the decor view's child into this layout and this layout into the decor view. The child
	 * takes the theme's window background, which SwipeBackHelper cleared from the window.
	 */
	public void attachToActivity() {
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		// 0 when the theme sets no window background; setBackgroundResource(0) then leaves the
		// content without one.
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		content.setBackgroundResource(background);
		// A view can have only one parent, so it must leave the decor view before it is added
		// here.
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled || content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Only a touch that starts at the left edge can become a swipe.
			tracking = downX < edgeSize;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Takes over only a mostly horizontal drag to the right.
			if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				// The window turns translucent before the content moves, so the screen below shows
				// from the start.
				SwipeUtils.prepareForFinish(activity);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches not begun at the edge are left unconsumed.
		if (!tracking) {
			return false;
		}
		// Dragging left of the start point clamps to 0.
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Integer third of the width, e.g. 1080 px wide needs more than 360 px.
			if (dx > getWidth() / 3) {
				scrollToFinish();
			} else {
				// animate() returns the same animator each time. Clearing the listener keeps a
				// finish listener set earlier from firing on this slide back.
				content.animate().translationX(0).setListener(null);
			}
			break;
		}
		return true;
	}

	/**
	 * Slides the content off to the right and finishes the activity when it is gone.
	 */
	public void scrollToFinish() {
		content.animate().translationX(getWidth()).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs when the slide-off ends, so the activity finishes only once the content is
				// off screen.
				activity.finish();
			}
		});
	}
}
