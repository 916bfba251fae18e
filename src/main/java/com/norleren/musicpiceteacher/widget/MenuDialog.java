/*
 * Starts as a column holding only the title. setItems then appends one tappable row per string
 * below it, with the same padding as the title.
 */
package com.norleren.musicpiceteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title and a column of items. Tapping an item closes the dialog and reports the
 * item's 0-based position.
 */
public class MenuDialog extends Dialog {

	private LinearLayout root;
	private TextView titleView;
	private ItemClickListener listener;
	/**
	 * 16dp converted to pixels, kept for the item rows that setItems adds later.
	 */
	private int padding;

	public MenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setTextSize(18);
		titleView.setPadding(padding, padding, padding, padding);
		root.addView(titleView);
		setContentView(root);
	}

	public void setMenuTitle(String title) {
		titleView.setText(title);
	}

	public void setItems(String... items) {
		// Rows are appended, not replaced. A second call adds more rows whose positions start
		// again at 0.
		for (int i = 0; i < items.length; i++) {
			final int position = i;
			TextView itemView = new TextView(getContext());
			itemView.setText(items[i]);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog closes before the callback. With no listener set, a tap just
					// closes it.
					dismiss();
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			root.addView(itemView);
		}
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(int position);
	}
}
