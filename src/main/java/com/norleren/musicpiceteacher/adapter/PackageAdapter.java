/*
 * List adapter for class packages. Each row shows the name, lesson count and discount, plus a line
 * of applicable classes. That line is built by matching the package's class ids against a class
 * list first copied from the teacher profile. Edit and delete in every row share one click
 * listener and carry the row position as their tag, so the listener must tell them apart from the
 * view itself.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.ClassPackage;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {
	private List<ClassPackage> packages;
	private List<ClassItem> classes;
	private LayoutInflater inflater;
	private View.OnClickListener actionListener;
	
	/**
	 * The packages list is kept by reference and setPackages refills it in place. The teacher
	 * profile must already be available, because its classes are copied here.
	 */
	public PackageAdapter(Context context, List<ClassPackage> packages) {
		this.packages = packages;
		this.classes = new ArrayList<ClassItem>();
		this.inflater = LayoutInflater.from(context);
		//将老师Model中的课程模板加入这里
		classes.addAll(TeacherContext.getInstance().getTeacherProfile().classes);
	}
	
	public void setClasses(List<ClassItem> classes){
		// Null or empty input is ignored, keeping the current classes.
		if(classes != null && classes.size() > 0){
			this.classes.clear();
			this.classes.addAll(classes);
			notifyDataSetChanged();
			Log.i("LOH", "ClassItem"+classes.toString());
		}
	}
	
	public void setPackages(List<ClassPackage> packageList) {
		if (packageList != null && packageList.size() > 0) {
			this.packages.clear();
			this.packages.addAll(packageList);
			notifyDataSetChanged();
			Log.i("LOH", "packageList"+packageList.toString());
		}
	}
	
	public void setActionListener(View.OnClickListener listener) {
		this.actionListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return packages == null ? 0 : packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_class_package,
					parent, false);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_del);
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.discountClassText = (TextView) convertView.findViewById(R.id.tv_discount_class);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position,holder);
		return convertView;
	}

	private void bindView(int position,ViewHolder holder) {
		ClassPackage classPackage = packages.get(position);
		String[] classIds = classPackage.classIds;//适用课程的id，在这根据ID查到具体课程
		if(classIds != null){
			// The text is rebuilt from "" on every bind, so repeated binds of a row do not keep
			// appending to the model's field.
			classPackage.classes = "";
			for(int i= 0;i<classIds.length;i++){
			String item = classIds[i];
				// Only the first class with a matching id is added, as "subject(class),". Ids with
				// no match are skipped.
				for(int j=0;j<classes.size();j++){
					ClassItem classItem = classes.get(j);
					if(item.equals(classItem.classId)){
						classPackage.classes += (classItem.subjectName + "(" + classItem.className + ")" + ",");
						break;
					}
				}
			}
			// Drops the trailing comma and adds the prefix. Two matches give "适用课程：A(x),B(y)".
			// With no matches the text stays "", and a null classIds leaves the model's text
			// untouched.
			int len = classPackage.classes.length();
			if(len > 0){
			classPackage.classes = "适用课程：" + classPackage.classes.substring(0, len-1);
			}
		}
		
		// A value of exactly 10.0 means no discount; any other value shows as given, so 8.5
		// becomes "8.5折".
		holder.discountText.setText(classPackage.discount == 10.0f ? "无折扣" : classPackage.discount + "折");
		holder.discountClassText.setText(classPackage.classes + " ");
		holder.nameText.setText(classPackage.packageName);
		holder.numberText.setText(classPackage.quantity+"课时");
		// Both buttons carry the position and share actionListener.
		holder.deleteLayout.setTag(position);
		holder.editLayout.setTag(position);
		holder.deleteLayout.setOnClickListener(actionListener);
		holder.editLayout.setOnClickListener(actionListener);
	}

	public static class ViewHolder {
		TextView nameText;
		TextView numberText;
		TextView discountText;
		TextView discountClassText;
		LinearLayout deleteLayout;
		LinearLayout editLayout;
	}
}
