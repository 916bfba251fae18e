/*
 * A horizontal row assembled in code: a label, an indicator-only rating bar and a score text.
 * setRatingBar and setRateScore fill in the values after inflation.
 */
package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * One row of the rating summary: the label given as android:text in the layout, a rating bar out
 * of 5 stars and the score text.
 */
public class CustomRateItem extends LinearLayout {

	private RatingBar ratingBar;
	private TextView scoreView;

	public CustomRateItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// Only android:text is read from the layout attributes. The array is recycled once the
		// text has been copied into the label.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		TextView labelView = new TextView(context);
		labelView.setText(a.getText(0));
		a.recycle();
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		// Indicator mode makes the stars display-only. A step of 0.1 lets a rating such as 4.3
		// show a partly filled star.
		ratingBar.setIsIndicator(true);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(0.1f);
		scoreView = new TextView(context);
		// 10dp converted to pixels, for example 20 px at density 2, used as space on both sides of
		// the bar.
		int gap = (int) (10 * getResources().getDisplayMetrics().density);
		LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.setMargins(gap, 0, gap, 0);
		addView(labelView);
		addView(ratingBar, barParams);
		addView(scoreView);
	}

	public void setRatingBar(float rating) {
		ratingBar.setRating(rating);
	}

	public void setRateScore(String score) {
		scoreView.setText(score);
	}
}
