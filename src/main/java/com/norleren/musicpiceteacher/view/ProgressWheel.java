package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading spinner: an arc that turns for as long as the view is drawn.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float angle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF19DDB4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The largest centred square, inset so the stroke stays inside the view.
		float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
		// For a 100x60 view with a 9 px stroke, size is 51 and the square starts at 24.5, 4.5.
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		bounds.set(left, top, left + size, top + size);
		// The 270 degree sweep leaves a 90 degree gap that makes the turning visible.
		canvas.drawArc(bounds, angle, 270, false, paint);
		// About one turn a second at 60 frames a second.
		angle = (angle + 6) % 360;
		// Asks for the next frame, so the spin goes on only while the view keeps being drawn.
		postInvalidateOnAnimation();
	}
}
