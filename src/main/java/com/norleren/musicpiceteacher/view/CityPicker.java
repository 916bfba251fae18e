package com.norleren.musicpiceteacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norleren.musicpiceteacher.adapter.CitySelectAdapter;
import com.norleren.musicpiceteacher.model.CityArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drop-down list of city names under a text view. Picking a city closes the list and reports the
 * city's position and name.
 */
public class CityPicker {

	private TextView anchor;
	private PopupWindow popup;
	private CitySelectAdapter adapter;
	private OnCityPickListener listener;

	public CityPicker(TextView anchor, Context context) {
		this.anchor = anchor;
		adapter = new CitySelectAdapter(context);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list closes before the listener runs, so the listener can reopen it or show
				// other UI.
				popup.dismiss();
				if (listener != null) {
					// Position indexes the key list set by setCityData.
					listener.onCitySelected(position, (String) adapter.getItem(position));
				}
			}
		});
		// Focusable, so the popup takes touches and the back key while it is open.
		popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the list.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnCityPickListener(OnCityPickListener listener) {
		this.listener = listener;
	}

	/**
	 * The cities are the map's keys, in the map's order.
	 */
	public void setCityData(Map<String, List<CityArea>> cities) {
		// Each call replaces the list. A LinkedHashMap keeps insertion order; a HashMap's order is
		// not defined.
		adapter.setItems(new ArrayList<String>(cities.keySet()));
	}

	public void show() {
		popup.showAsDropDown(anchor);
	}

	public interface OnCityPickListener {
		void onCitySelected(int position, String title);
	}
}
