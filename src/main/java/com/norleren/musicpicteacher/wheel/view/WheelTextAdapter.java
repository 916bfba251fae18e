package com.norleren.musicpicteacher.wheel.view;

import android.content.Context;

/**
 * AbstractWheelTextAdapter whose text view is named later through setItemTextResource.
 */
public abstract class WheelTextAdapter extends AbstractWheelTextAdapter {

	protected WheelTextAdapter(Context context, int itemResource) {
		// 0 means the item layout's root is the text view until setItemTextResource names another.
		super(context, itemResource, 0);
	}
}
