package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.b.c.c;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.ProfileInfo;

import java.text.SimpleDateFormat;

/**
 * Lists ratings; fields of ProfileInfo are reused for rating data, as the trailing comments note.
 */
public class RateAdapter extends BaseListAdapter<ProfileInfo>{
	private c_2 displayOptions;
	private d_2 imageLoader;
	/**
	 * SimpleDateFormat is not thread-safe; this instance is only used from getView.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	public RateAdapter(Context context) {
		super(context);
		displayOptions = new c_2.a_2()
		.b(R.drawable.album_default)
		.c(R.drawable.album_default)
		.d(R.drawable.album_default).b(true)
		.d(true)
		.a(new c(360)).d();
		imageLoader = d_2.a();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileInfo info = items.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fragment_baserate_item, null);
			holder.headerImage = (ImageView)convertView.findViewById(R.id.rv_header);
			holder.teacherName = (TextView)convertView.findViewById(R.id.tv_teacher_name);
			holder.schoolName = (TextView)convertView.findViewById(R.id.tv_stu_school);
			holder.rateTime = (TextView)convertView.findViewById(R.id.tv_rate_time);
			holder.rateDesc = (TextView)convertView.findViewById(R.id.tv_rate_desc);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.teacherName.setText(info.getNickname());//返回到达老师名字 
		holder.schoolName.setText(info.getMajor());//返回到达学校 
		// The birthday field holds epoch milliseconds; a non-numeric value throws
		// NumberFormatException.
		holder.rateTime.setText(dateFormat.format(Long.parseLong(info.getBirthday())));
		holder.rateDesc.setText(info.getBio());
		imageLoader.a(info.getAvatar(),holder.headerImage,displayOptions);
		return convertView;
	}
	
	class ViewHolder{
		ImageView headerImage;
		TextView teacherName;
		TextView schoolName;
		TextView rateTime;
		TextView rateDesc;
	}

}
