package com.norleren.musicpicteacher.wheel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies WheelView's rows: each row is the item layout with the item's text in its text view.
 */
public abstract class AbstractWheelTextAdapter {

	private LayoutInflater inflater;
	private int itemResource;
	/** Id of the text view inside the item layout; 0 means the item layout is the text view. */
	private int itemTextResource;

	/**
	 * itemResource is the row layout inflated for each new row.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * A null convertView inflates a new row; a given one is reused and only its text changes.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Not attached here; the parent only supplies layout params.
			convertView = inflater.inflate(itemResource, parent, false);
		}
		// With 0, the item layout's root must itself be a TextView, or the cast fails.
		TextView textView = (TextView) (itemTextResource == 0 ? convertView
				: convertView.findViewById(itemTextResource));
		textView.setText(getItemText(index));
		return convertView;
	}
}
