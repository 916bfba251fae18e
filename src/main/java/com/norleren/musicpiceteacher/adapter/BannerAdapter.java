/*
 * ViewPager adapter that shows banner images through ImageLoader, with one default drawable for
 * loading, empty and failed images. When there are two or more banners it adds one page at each
 * end. Those extra pages show the last and first banners, so the paged sequence wraps around. Each
 * page is a fresh ImageView that opens its banner's link in WebActivity when tapped, and
 * destroyItem removes it again.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.activity.WebActivity;
import com.norleren.musicpiceteacher.model.LabeledValue;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<LabeledValue> banners;
	
	public BannerAdapter(Context context,List<LabeledValue> banners){
		this.context = context;
		this.banners = banners;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_default)
		.showImageForEmptyUri(R.drawable.banner_default)
		.showImageOnFail(R.drawable.banner_default).cacheInMemory(true)
		.cacheOnDisk(true).build();
	}
	
	@Override
	public int getCount() {
		// Null gives 0; zero or one banner gives the plain size; otherwise two padding pages are
		// added, so 3 banners give 5 pages.
		return banners == null ? 0 : banners.size() < 2 ? banners.size()
				: banners.size() + 2;
	}

	public void updateBanners(List<LabeledValue> banners) {
		// Null or empty input is ignored and the old banners stay. Otherwise the list passed to
		// the constructor is cleared and refilled in place, so the caller's list changes too.
		if (banners != null && banners.size() > 0) {
			this.banners.clear();
			this.banners.addAll(banners);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key object.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps a padded position to a list index. With count 5, position 4 maps to 0, position 0
		// to 2, and 1..3 map to 0..2.
		if (getCount() >= 2) {
			if (position == getCount() - 1) { // 最后一张
				position = 0;
			} else if (position == 0) { // 第一张
				position = banners.size() - 1;
			} else {
				position -= 1; // 其他的都不变，第一位占一个
			}
		}

		ImageView convertView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		convertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		convertView.setLayoutParams(params);
		imageLoader.displayImage(banners.get(position).getImageUrl(), convertView,
				displayOptions);
		container.addView(convertView);
		// The link is captured per page, so each click opens that banner's own URL.
		final String link = banners.get(position).getLinkUrl();
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WebActivity.openPage(context, link,null);
			}
			
		});
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
