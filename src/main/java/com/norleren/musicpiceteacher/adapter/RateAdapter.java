package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.ProfileInfo;

import java.text.SimpleDateFormat;

/**
 * List adapter that shows ratings held in ProfileInfo items. Each row has a rounded avatar, the
 * nickname, the major, a date and the bio text. The date comes from getBirthday, which is parsed
 * as epoch milliseconds and formatted as yyyy.MM.dd.
 */
public class RateAdapter extends BaseListAdapter<ProfileInfo>{
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * One shared formatter, used from getView for every row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	public RateAdapter(Context context) {
		super(context);
		// A 360-pixel corner radius rounds avatars up to that size into circles.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.album_default)
		.showImageForEmptyUri(R.drawable.album_default)
		.showImageOnFail(R.drawable.album_default).cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(360)).build();
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileInfo info = items.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// A null root means the row is inflated without parent layout params.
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
		// getBirthday must hold a decimal millisecond count; anything else makes parseLong throw
		// NumberFormatException. For example, 0 formats as 1970.01.01 under UTC.
		holder.rateTime.setText(dateFormat.format(Long.parseLong(info.getBirthday())));
		holder.rateDesc.setText(info.getBio());
		imageLoader.displayImage(info.getAvatar(),holder.headerImage,displayOptions);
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
