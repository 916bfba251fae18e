package com.norleren.musicpiceteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with one line of text, shown while a request runs. A touch outside does not close it.
 * The text (framework id message) can change while the dialog shows.
 */
public class LoadingDialog extends Dialog {

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only outside touches are blocked; the back key still cancels, since setCancelable keeps
		// its default.
		setCanceledOnTouchOutside(false);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(padding, padding, padding, padding);
		messageView = new TextView(context);
		messageView.setId(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		// The default ProgressBar style is the indeterminate spinner.
		root.addView(new ProgressBar(context));
		root.addView(messageView);
		setContentView(root);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
