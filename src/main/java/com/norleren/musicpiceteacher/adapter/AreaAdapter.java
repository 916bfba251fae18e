/*
 * List adapter for a city's areas in which row 0 always stands for "全部" (all). Tapping a row
 * toggles its isSelected flag. A parent row clears every other row, while a child row clears row 0
 * if it was selected. The listener is told after the flags change.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.CityArea;

public class AreaAdapter extends BaseListAdapter<CityArea> {
	private static final String TAG = "AreaAdapter";
	private OnAreaClickListener listener;
	
	public AreaAdapter(Context context) {
		super(context);
	}
	
	public void setOnAreaClickListener(OnAreaClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_area, parent, false);
		}
		CityArea area = items.get(position);
		TextView tvArea = (TextView) convertView.findViewById(R.id.textView1);
		View container = convertView.findViewById(R.id.rl);
		// Row 0 shows a fixed label whatever its areaName holds.
		if (position == 0)
			tvArea.setText("全部");
		else
			tvArea.setText(area.areaName);
		// The position is stored on the clickable view so the shared click listener can find the
		// item.
		container.setTag(position);
		container.setOnClickListener(itemClickListener);
		container.setSelected(area.isSelected);
		return convertView;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			CityArea area = items.get(position);
			area.isSelected = !area.isSelected;
			if (area.isParent) {
				// Starts at 1, so the "all" row itself keeps the state it was just toggled to.
				for (int i = 1; i < items.size(); i++) {
					items.get(i).isSelected = false;
				}
				notifyDataSetChanged();
			} else {
				CityArea all = items.get(0);
				// If "all" was on, it is turned off and the whole list redrawn. Otherwise only
				// this view's state changes, with no full refresh.
				if (all != null && all.isSelected) {
					all.isSelected = false;
					notifyDataSetChanged();
				}else{
					v.setSelected(area.isSelected);
				}
			}
			if (listener != null)
				listener.onAreaSelected(v, area);
		}
	};
	
	public static interface OnAreaClickListener {
		
		public void onAreaSelected(View v, CityArea area);
	}
}
