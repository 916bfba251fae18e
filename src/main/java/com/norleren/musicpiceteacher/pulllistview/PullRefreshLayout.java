package com.norleren.musicpiceteacher.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.norleren.musicpiceteacher.view.ProgressWheel;

/**
 * Wraps one list given in the layout. Pulling down while the list is at its top moves the list
 * down over a spinner; letting go past the threshold keeps the spinner showing and calls the
 * listener, and the host ends it with setRefreshing(false) once the data has arrived.
 */
public class PullRefreshLayout extends ViewGroup {

	private View target;
	private ProgressWheel spinner;
	/** How far the list must be pulled, and how far it stays down while refreshing. */
	private int threshold;
	private int touchSlop;
	private float downY;
	private boolean dragging;
	private boolean refreshing;
	private OnRefreshListener listener;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 64 dp in pixels, e.g. 192 px at density 3.
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Added before the layout's child, which therefore is child 1 and is drawn on top.
		spinner = new ProgressWheel(context, null);
		spinner.setVisibility(INVISIBLE);
		addView(spinner);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the spinner added in the constructor, so the list from the layout is child 1.
		target = getChildAt(1);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Only one style exists: the spinner above the list.
	 */
	public void setRefreshStyle(int style) {
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		// false hides the spinner and moves the list back to the top.
		setOffset(refreshing ? threshold : 0);
	}

	private void setOffset(float offset) {
		target.setTranslationY(offset);
		spinner.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spinner is a square half the threshold wide, e.g. 96 px at density 3.
		int spinnerSize = MeasureSpec.makeMeasureSpec(threshold / 2, MeasureSpec.EXACTLY);
		spinner.measure(spinnerSize, spinnerSize);
		if (target != null) {
			// The list fills the layout. Pulling moves it by translation, so it is never laid out
			// again during the pull.
			target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int size = threshold / 2;
		// Spinner centred across the width, its top half its own size down. For example, width
		// 1080 and size 96 give left 492, top 48, right 588, bottom 144.
		spinner.layout((width - size) / 2, size / 2, (width + size) / 2, size / 2 + size);
		if (target != null) {
			target.layout(0, 0, width, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches pass straight to the list while a refresh runs.
		if (target == null || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward drag is taken over only when the list cannot scroll up any more.
			if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
				dragging = true;
			}
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// list.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (target == null || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The list follows the finger at half speed.
			setOffset(Math.max(0, (ev.getY() - downY) / 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// The offset is half the finger travel, so the finger must move twice the threshold,
			// e.g. 384 px at density 3.
			if (target.getTranslationY() >= threshold) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setOffset(0);
			}
			break;
		}
		// Every event of a taken-over drag is consumed.
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
