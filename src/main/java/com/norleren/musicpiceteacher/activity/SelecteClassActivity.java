/*
 * Lets the user tick courses from the teacher profile's class list in a grid and hands the choice
 * back to the calling screen. start packs the current ids, names and count into the Intent.
 * loadData splits the comma-separated ids into selectedList, which the row clicks, the "全部/取消"
 * button and save all read and change. On save, onClick rebuilds comma-joined id and name strings
 * from selectedList and returns them with RESULT_OK. onCreate must run initViews before loadData,
 * since loadData sets the adapter and button text on those views.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择课程
 */
public class SelecteClassActivity extends SwipeBackActivity implements View.OnClickListener {
	private ArrayList<ClassItem> courses;
	private CourseAdapter adapter;
	private ImageView backButton;
	private Button allButton;
	private TextView titleText;
	private TextView saveText;
	private TextView tipText;
	private GridView gridView;
	private int selectedNumber;
	private String selectedIds;
	private String selectedNames;
	/**
	 * Class ids currently ticked; the one selection state shared by the adapter rows, the
	 * select-all toggle and the save step.
	 */
	private List<String> selectedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		initViews();
		bindListeners();
		loadData();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_title_left);
		tipText = (TextView) findViewById(R.id.tv);
		allButton = (Button) findViewById(R.id.btn_all);
		titleText = (TextView) findViewById(R.id.tv_title_center);
		saveText = (TextView) findViewById(R.id.tv_title_right);
		gridView = (GridView) findViewById(R.id.gv);
		titleText.setText("适用课程");
		saveText.setText("保存");
		saveText.setVisibility(View.VISIBLE);
		// 选择享受该套餐优惠的课程
		tipText.setText("选择享受该套餐优惠的课程");
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveText.setOnClickListener(this);
		allButton.setOnClickListener(this);
	}

	private void loadData() {
		Intent intent = getIntent();
		selectedList = new ArrayList<String>();
		selectedNumber = intent.getIntExtra("selecte_number", 0);
		selectedIds = intent.getStringExtra("selecte_ids");
		// A missing extra becomes "" so the isEmpty check below takes the no-selection path.
		selectedIds = selectedIds == null ? "" : selectedIds;
		selectedNames = intent.getStringExtra("selecte_names");
		selectedNames = selectedNames == null ? "" : selectedNames;
		if (!TextUtils.isEmpty(selectedIds)) {
			// E.g. "3,7" gives ["3","7"]; Java's split drops trailing empty strings, so "3,7,"
			// also gives two ids.
			String[] ids = selectedIds.split(",");
			if (ids != null && ids.length > 0) {
				selectedList.addAll(Arrays.asList(ids));
			}
		}
		// All courses
		courses = TeacherContext.getInstance().getTeacherProfile().classes;
		adapter = new CourseAdapter(this);
		gridView.setAdapter(adapter);

		// Only the sizes are compared: 5 ticked of 5 courses labels the button "取消" (clear),
		// anything else "全部" (all).
		if (selectedList.size() == courses.size()) {
			allButton.setText("取消");
		} else {
			allButton.setText("全部");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			Intent intent = new Intent();
			selectedIds = "";
			selectedNames = "";
			// Each id appends "id,", and each course whose classId matches appends
			// "subject（class）,". An id with no matching course still counts in the ids and the
			// number but adds no name. E.g. ["3","7"] gives "3,7," and two names.
			for (int i = 0; i < selectedList.size(); i++) {
				selectedIds += selectedList.get(i) + ",";
				for (int j = 0; j < courses.size(); j++) {
					if (courses.get(j).classId.equals(selectedList.get(i))) {
						selectedNames += courses.get(j).subjectName + "（" + courses.get(j).className + "）,";
					}
				}
			}
			// Drops the one trailing comma the loop leaves, so "3,7," becomes "3,7"; an empty
			// selection stays "".
			if (selectedNames != null && selectedNames.endsWith(",")) {
				selectedNames = selectedNames.substring(0, selectedNames.length() - 1);
			}
			if (selectedIds != null && selectedIds.endsWith(",")) {
				selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
			}

			intent.putExtra("selecte_ids", selectedIds);
			intent.putExtra("selecte_names", selectedNames);
			// The count returned is the list size, not the number of names found.
			intent.putExtra("selecte_number", selectedList.size());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_all:
			int size = courses.size();
			// Toggle: with every course ticked it clears the list; otherwise it replaces the list
			// with each course id in course order. notifyDataSetChanged then redraws every row's
			// mark.
			if (selectedList.size() == size) {
				allButton.setText("全部");
				selectedList.clear();
			} else {
				allButton.setText("取消");
				selectedList.clear();
				for (int i = 0; i < size; i++) {
					selectedList.add(courses.get(i).classId);
				}
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Grid adapter over courses; each row reads selectedList for its check mark and keeps
	 * allButton's label in step with the selection size.
	 */
	public class CourseAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CourseAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is simply the position.
			return position;
		}

		class ViewHolder {
			RelativeLayout rootLayout;
			TextView nameText;
			View checkView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ClassItem item = courses.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_class_area, parent, false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The views are looked up again on every bind, not only after inflating, so a reused
			// row still gets current references.
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_className);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			holder.checkView = convertView.findViewById(R.id.view_check);
			// Every bind resets the button label by comparing sizes, the same rule used in
			// loadData.
			if (selectedList!=null && selectedList.size() == courses.size()) {
				allButton.setText("取消");
			} else {
				allButton.setText("全部");
			}
			if (selectedList != null) {
				if (selectedList.contains(item.classId)) {
					holder.checkView.setBackgroundResource(R.drawable.ic_gender_selected);
				} else {
					holder.checkView.setBackgroundResource(R.drawable.ic_gender_unselecte);
				}
			}
			// Subject name, class name on the next line
			holder.nameText.setText(item.subjectName + "\n" + item.className);
			// Captured as final so the click listener can flip this row's mark at once, without a
			// full notifyDataSetChanged.
			final View checkView = holder.checkView;
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String selectedName = item.subjectName + " （" + item.className + "）,";
					if (selectedList != null) {
						// Flips membership of this row's classId; the String argument picks
						// List.remove(Object), which removes the first equal entry.
						if (selectedList.contains(item.classId)) {
							checkView.setBackgroundResource(R.drawable.ic_gender_unselecte);
							selectedList.remove(item.classId);
						} else {
							checkView.setBackgroundResource(R.drawable.ic_gender_selected);
							selectedList.add(item.classId);
						}
						if (selectedList != null && selectedList.size() == courses.size()) {
							allButton.setText("取消");
						} else {
							allButton.setText("全部");
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * start Activity
	 */
	public static void start(Activity activity, int selectedNumber, String selectedIds, String selectedNames, int requestCode) {
		Intent intent = new Intent(activity, SelecteClassActivity.class);
		intent.putExtra("selecte_ids", selectedIds);
		// A non-empty names string gets a trailing comma, e.g. "A" becomes "A,"; null or "" is
		// passed on unchanged.
		if (selectedNames != null && selectedNames.length()>0) {
			selectedNames += ",";
		}
		intent.putExtra("selecte_names", selectedNames);
		intent.putExtra("selecte_number", selectedNumber);
		activity.startActivityForResult(intent, requestCode);
	}
}
