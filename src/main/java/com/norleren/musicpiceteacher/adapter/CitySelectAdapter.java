package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;

/**
 * List adapter that shows plain city name strings, reusing each row's view through a ViewHolder.
 */
public class CitySelectAdapter extends BaseListAdapter<String> {

	public CitySelectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// A null root means the row is inflated without parent layout params.
			convertView = inflater.inflate(R.layout.layout_cityselect_item, null);
			holder.cityName = (TextView)convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.cityName.setText(items.get(position));
		return convertView;
	}
	
	/**
	 * Cached in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder{
		TextView cityName;
	}

}
