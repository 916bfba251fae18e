/*
 * Lets the user choose one city and some of its districts, or the whole city, and returns that
 * choice to the calling screen as an activity result. onCreate creates the collections, binds the
 * views, wires the listeners and then loads the city catalog. The catalog callback reads the
 * previous choice from the launch intent, builds the grid entries for each city and marks the
 * entries that match. Grid taps and city picks then update selectedList and isAll. Save joins the
 * chosen district names into one string and returns it with the city and the whole-city flag, in
 * the format that start() writes.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.AreaAdapter;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.model.CityArea;
import com.norleren.musicpiceteacher.model.CityGroup;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.view.CityPicker;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachingRangeActivity extends SwipeBackActivity implements
		View.OnClickListener, CityPicker.OnCityPickListener {
	private static final String TAG = "TeachingRange";
	private TextView tipView;
	private TextView cityView;
	private ImageView backButton;
	private TextView rightButton;
	private TextView titleView;
	private GridView gridView;
	private CityPicker cityPicker;

	/**
	 * Comma-joined selection from the launch intent; start() writes each name followed by a comma,
	 * for example "A,B,", so every name, the last included, can be matched as ",name,".
	 */
	private String selectedNames;
	private String city;
	private AreaAdapter adapter;
	/**
	 * Districts currently chosen in the shown city; whole-city entries are never added, as isAll
	 * carries that choice instead.
	 */
	private List<CityArea> selectedList;
	private StringBuffer resultBuffer;
	private CityArea currentItem;
	private boolean isAll;
	/**
	 * Set only by onCitySelected; when non-empty it replaces city in the saved result.
	 */
	private String pickedCity;
	/**
	 * City name to its grid entries, built once in the catalog callback and reused whenever the
	 * picker switches city.
	 */
	private Map<String, List<CityArea>> cityListMap;
	private Map<String, List<CityArea>> selectedCityMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_range);
		initData();
		initView();
		// initListeners attaches the grid listener to the adapter created in initView, so these
		// two calls cannot swap places.
		initListeners();
		loadCities();
	}

	private void initData() {
		cityListMap = new HashMap<>();
		resultBuffer = new StringBuffer();
		selectedCityMap = new HashMap<>();
		selectedList = new ArrayList<>();
	}

	private void initView() {
		backButton = (ImageView) findViewById(R.id.iv_title_left);
		tipView = (TextView) findViewById(R.id.tv);
		cityView = (TextView) findViewById(R.id.tv_city);
		titleView = (TextView) findViewById(R.id.tv_title_center);
		rightButton = (TextView) findViewById(R.id.tv_title_right);
		gridView = (GridView) findViewById(R.id.gv);
		titleView.setText("授课范围");
		rightButton.setText("保存");
		rightButton.setVisibility(View.VISIBLE);
		tipView.setText(Html
				.fromHtml("<font color=\"#003300\">选择授课区域</font>"
						+ "<font color=\"#aaaaaa\">（可多选）</font>"));
		cityPicker = new CityPicker(cityView, this);
		cityPicker.setOnCityPickListener(this);
		adapter = new AreaAdapter(this);
		gridView.setAdapter(adapter);
	}

	private void initListeners() {
		cityView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		setAdapterListener();
	}

	private void loadCities() {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("加载中");
		loadingDialog.show();

		CatalogRepository repo = new CatalogRepository();
		repo.loadCities(new ResponseCallback<ArrayList<CityGroup>>() {
			@Override
			public void onSuccess(ArrayList<CityGroup> cityGroups) {
				loadingDialog.dismiss();

				// The intent extras are read only once the catalog has arrived; isAll keeps the
				// launch value until a tap or a city pick changes it.
				city = getIntent().getStringExtra("city");
				selectedNames = getIntent().getStringExtra("selectes");
				isAll = getIntent().getBooleanExtra("is_all", false);

				// Example: a group with districts [d0, d1, d2] gives three entries: the whole-city
				// entry named after the city (the text of d0 is never shown), then d1 and d2.
				for (int i = 0; i < cityGroups.size(); i++) {
					CityGroup group = cityGroups.get(i);
					List<String> areas = group.districts;

					List<CityArea> myAreas = new ArrayList<>();
					for (int j = 0; j < areas.size(); j++) {
						CityArea area = new CityArea();
						String text = group.cityName;

						// the first entry stands for the whole city
						if (j == 0) {
							area.areaName = group.cityName;
							area.isParent = true;
						} else {
							area.isParent = false;
							text = areas.get(j);
						}
						// The group's 1-based position, shared by every entry of that city.
						area.areaId = i + 1;
						// Only the saved city's entries are matched, each against whole names of the
						// comma-joined list; the whole-city entry against "全" plus the city name.
						// selectedNames must be non-null or this throws.
						area.isSelected = group.cityName.equals(city)
								&& ("," + selectedNames).contains("," + (area.isParent ? "全" : "") + text + ",");
						area.areaName = text;
						myAreas.add(area);
						// Matched districts are loaded into selectedList so that saving with no
						// taps returns them unchanged; a matched whole-city entry only shows as
						// selected in the grid.
						if (area.isSelected && !area.isParent) {
							selectedList.add(area);
						}
					}
					cityListMap.put(group.cityName, myAreas);
					selectedCityMap.put(group.cityName, selectedList);
				}

				cityPicker.setCityData(cityListMap);
				// With no prior selection the grid opens on the "北京" entry, which is then the city
				// saved unless another is picked; if the catalog lacks that key the adapter gets null.
				if(TextUtils.isEmpty(selectedNames)){					
					city = "北京";
					adapter.setItems(cityListMap.get("北京"));
				}else{
					adapter.setItems(cityListMap.get(city));
					cityView.setText("选择城市:" + city);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				UiHelper.getInstance().showToast(errorMessage);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}

		});
	}

	private void setAdapterListener() {
		adapter.setOnAreaClickListener(new AreaAdapter.OnAreaClickListener() {

			@Override
			public void onAreaSelected(View view, CityArea data) {
				if (data.isParent) {
					// The adapter has already toggled it, so a second tap deselects the whole city.
					isAll = data.isSelected;
					city = data.areaName;
					selectedList.clear();
				} else {
					// Any district tap ends whole-city mode; selecting adds the entry, and
					// deselecting drops the entries that have the same name.
					isAll = false;
					if (data.isSelected) {
						selectedList.add(data);
					} else {
						for (int i = 0; i < selectedList.size(); i++) {
							CityArea item = selectedList.get(i);
							if (data.areaName.equals(item.areaName)) {
								selectedList.remove(i);
							}
						}
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			cityPicker.show();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			// In whole-city mode selectes stays empty and the caller gets only city and
			// is_all=true; for example, districts A and B give "A,B,".
			if (!isAll) {
				for (int i = 0; i < selectedList.size(); i++) {
					resultBuffer.append(selectedList.get(i).areaName + ",");
				}
			}			
			String selectes = resultBuffer.toString();
			// A city chosen in the picker takes precedence over one set by a whole-city tap or by
			// the intent.
			if (!TextUtils.isEmpty(pickedCity)) {
				city = pickedCity;
			}

			Intent intent = new Intent();
			intent.putExtra("selectes", selectes);
			intent.putExtra("city", city);
			intent.putExtra("is_all", isAll);
			setResult(RESULT_OK, intent);
			finish();

			break;
		}
	}

	private void setHint(String str) {
	}

	private String getBufferText() {
		StringBuffer sb = new StringBuffer();

		return sb.toString();
	}

	/**
	 * Encodes a group into the extras that loadCities reads: a null group gives the default city
	 * with an empty selection, a whole-city group gives "全" + name + ",", and any other group
	 * lists each district followed by a comma.
	 */
	public static void start(Activity context, CityGroup group, int code) {
		Intent intent = new Intent(context, TeachingRangeActivity.class);
		if (group == null) {
			intent.putExtra("city", "北京");
			intent.putExtra("selectes", "");
			intent.putExtra("is_all", false);
		} else {
			intent.putExtra("city", group.cityName);
			intent.putExtra("is_all", group.isAll);
			StringBuffer sb = new StringBuffer();
			if (group.isAll) {
				sb.append("全").append(group.cityName).append(",");
			} else if (group.districts != null) {
				for (int i = 0; i < group.districts.size(); i++) {
					sb.append(group.districts.get(i)).append(",");
				}
			}
			intent.putExtra("selectes", sb.toString());
		}
		context.startActivityForResult(intent, code);
	}

	@Override
	public void onCitySelected(int position, String title) {
		pickedCity = title;
		cityView.setText("选择城市：" + title);
		// If the picked title is not a key in cityListMap, the adapter receives null.
		adapter.setItems(cityListMap.get(title));
		// Switching city discards the previous city's choices, the whole city included.
		selectedList.clear();
		isAll = false;
	}
}
