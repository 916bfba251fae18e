/*
 * Builds its whole layout in the constructor: a vertical column holding the title, the message and
 * a row of two equal-width buttons. Each button's handler dismisses the dialog first, then calls
 * onConfirm or onCancel on the listener, or does nothing more if no listener is set.
 */
package com.norleren.musicpiceteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message and Cancel / OK buttons. Either button closes the dialog and then
 * tells the listener. The views carry the framework ids title, message, button1 (OK) and button2
 * (Cancel).
 */
public class ConfirmDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private ConfirmListener listener;

	public ConfirmDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView. It hides the framework title
		// bar, which this dialog replaces with its own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setTextSize(18);
		messageView = new TextView(context);
		messageView.setId(android.R.id.message);
		messageView.setPadding(0, padding, 0, padding);
		LinearLayout buttons = new LinearLayout(context);
		// Cancel is added first, so it sits to the left of OK.
		addButton(buttons, android.R.id.button2, "取消", false);
		addButton(buttons, android.R.id.button1, "确定", true);
		root.addView(titleView);
		root.addView(messageView);
		root.addView(buttons);
		setContentView(root);
	}

	private void addButton(LinearLayout buttons, int id, String text, final boolean confirm) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the dialog is already closed whatever the
				// listener then does.
				dismiss();
				if (listener == null) {
					return;
				}
				if (confirm) {
					listener.onConfirm();
				} else {
					listener.onCancel();
				}
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence) for String arguments only and writes to the
	 * in-layout title view. A CharSequence argument still goes to the framework title, which is
	 * hidden.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}
}
