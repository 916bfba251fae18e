package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpicteacher.wheel.view.AbstractWheelTextAdapter;

/**
 * Wheel adapter that shows school names from a string array, one per dialog_school_item row, with
 * the text placed in tv_school_name. A null array gives zero items.
 */
public class SchoolWheelAdapter extends AbstractWheelTextAdapter {
	private String[] schools;
	
	/**
	 * The constructor is protected, so only this package or a subclass can create one.
	 */
	protected SchoolWheelAdapter(Context context,String[] schools) {
		super(context, R.layout.dialog_school_item, 0);
		this.setItemTextResource(R.id.tv_school_name);
		this.schools = schools;
	}

	@Override
	public int getItemsCount() {
		return schools == null ? 0 : schools.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return schools[index];
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return super.getItem(index, convertView, parent);
	}

	
	
}
