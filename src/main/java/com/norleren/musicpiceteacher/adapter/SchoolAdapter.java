/*
 * Feeds an array of school names to a wheel picker, drawing each item from dialog_school_item with
 * the name placed in tv_school_name.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpicteacher.wheel.view.WheelTextAdapter;

public class SchoolAdapter extends WheelTextAdapter {

    private String[] schools;

    public SchoolAdapter(Context context) {
        super(context, R.layout.dialog_school_item);
        this.setItemTextResource(R.id.tv_school_name);
    }

    /**
     * Stores the array reference without copying it or notifying the wheel. A null array yields
     * zero items.
     */
    public void setSchools(String[] data) {
        schools = data;
    }

    @Override
    public int getItemsCount() {
        return schools == null ? 0 : schools.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // index must be below getItemsCount, because the array is read directly.
        return schools[index];
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }
}
