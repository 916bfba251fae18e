/*
 * List adapter for a teacher's classes. Each row shows a subject name looked up in a two-level
 * category list, one or two teaching types with prices stored in cents, and the class name. It
 * also has edit and delete buttons that report the row position to an OnClassActionListener.
 * Subject names stay empty until setCategories supplies the category tree.
 */
package com.norleren.musicpiceteacher.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.Subject;

import java.util.ArrayList;

public class ClassAdapter extends BaseAdapter {
	/**
	 * The caller's list is used directly, so its changes show after notifyDataSetChanged.
	 */
	private ArrayList<ClassItem> classes;
	private LayoutInflater inflater;
	private OnClassActionListener listener;
	private ArrayList<Subject> categories;
	
	
	public ClassAdapter(Activity context, ArrayList<ClassItem> classes) {
		this.classes = classes;
		this.inflater = LayoutInflater.from(context);
		// classes must be non-null here, since toString is called on it.
		Log.i("LOH", "EditClass....."+classes.toString());
	}
	
	public void setListener(OnClassActionListener listener) {
		this.listener = listener;
	}
	
	public void setCategories(ArrayList<Subject> categories) {
		this.categories = categories;
		// Rows are redrawn so that names resolved against the new categories appear.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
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
			convertView = inflater.inflate(R.layout.item_class, parent, false);
			try{
				holder.className = (TextView) convertView.findViewById(R.id.tv_class_name);
				holder.classPrice = (TextView) convertView.findViewById(R.id.tv_class_price);
				holder.classDiscountPrice = (TextView)convertView.findViewById(R.id.tv_class_price2);
				holder.classType = (TextView) convertView.findViewById(R.id.tv_class_type);
				holder.classSecondaryType = (TextView) convertView.findViewById(R.id.tv_class_type_2);
				holder.classIntro = (TextView) convertView.findViewById(R.id.tv_class_intro);
				holder.editButton = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.ll_del);
			}catch(Exception e){
				
			}
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassItem item = classes.get(position);
		holder.className.setText(resolveCategoryName(item.subjectIds));
		// Exactly two teach types show the second type and price; any other count hides them.
		// Prices are cents, so 15000 displays as "¥150.0".
		if(item.teachTypes.length == 2){
			holder.classSecondaryType.setVisibility(View.VISIBLE);
			holder.classDiscountPrice.setVisibility(View.VISIBLE);
			holder.classSecondaryType.setText(item.teachTypes[1]);
			holder.classDiscountPrice.setText("¥"+item.prices[1]/100f);
		}else{
			holder.classSecondaryType.setVisibility(View.GONE);
			holder.classDiscountPrice.setVisibility(View.GONE);
		}
		// Index 0 of teachTypes and prices is always read, so both arrays need at least one
		// element.
		holder.classType.setText(item.teachTypes[0]);
		holder.classPrice.setText("¥"+item.prices[0]/100f);
		holder.classIntro.setText("（"+item.className+"）");
		// Both buttons carry the row position, which the shared listeners read back.
		holder.editButton.setTag(position);
		holder.deleteButton.setTag(position);
		holder.editButton.setOnClickListener(editClickListener);
		holder.deleteButton.setOnClickListener(deleteClickListener);
		return convertView;
	}
	
	/**
	 * subjectId[0] selects a top-level category and subjectId[1] a subject inside it. The first
	 * match's name is returned. With no categories or no match the result is "".
	 */
	private String resolveCategoryName(int []subjectId){
		if(categories != null){
			for(int i= 0;i<categories.size();i++){
				Subject category = categories.get(i);
				if(category.subjectId == subjectId[0]){
					for(Subject subject : category.subjects){
						if(subject.subjectId == subjectId[1]){
							return subject.name;
						}
					}
				}
			}
		}
		return "";
	}

	public static class ViewHolder {
		TextView className;
		TextView classPrice;
		TextView classDiscountPrice;
		TextView classType;
		TextView classSecondaryType;
		TextView classIntro;
		LinearLayout editButton;
		LinearLayout deleteButton;
	}

	private android.view.View.OnClickListener deleteClickListener = new android.view.View.OnClickListener() {
		// Hands only the position to the listener; removing the item is left to the listener.
		@Override
		public void onClick(View v) {
			
			int position = (Integer) v.getTag();
			if(listener != null){
				listener.onDelete(position);
			}
			
		}
	};
	
	private android.view.View.OnClickListener editClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int position = (Integer) v.getTag();
			if(listener != null){
				listener.onEdit(position);
			}
			
		}
	};
	
	/**
	 * Callbacks receive the adapter position of the tapped row.
	 */
	public interface OnClassActionListener{
		public void onEdit(int position);
		public void onDelete(int position);
	}
}
