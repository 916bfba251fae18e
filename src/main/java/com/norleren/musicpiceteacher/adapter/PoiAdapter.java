package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Places found on the map, one row each with name and address. Unlike other BaseListAdapters it
 * keeps the caller's list by reference: the caller changes the list and then calls
 * notifyDataSetChanged. Row p is list entry p.
 */
public class PoiAdapter extends BaseListAdapter<PoiInfo> {

	/**
	 * Keeps the caller's list itself. Changes to it show after notifyDataSetChanged.
	 */
	public PoiAdapter(Context context, List<PoiInfo> pois) {
		super(context);
		this.items = pois;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a reused row gets both texts set again below.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PoiInfo info = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.address);
		return convertView;
	}
}
