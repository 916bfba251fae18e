/*
 * Backs a grid of local video files from which a tap leaves at most one path selected. images
 * holds the paths shown and selected holds the chosen ones; each cell's checkbox mirrors selected,
 * and a tap on a cell updates the selection, redraws the grid and reports the new choice to the
 * registered listener. Thumbnails load through the shared image loader, with a placeholder and
 * rounded corners.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> images;
	/**
	 * Paths are compared by string equality; addSelected and removeSelected change this list
	 * without the single-choice rule that the tap handler keeps.
	 */
	private List<String>selected;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private int screenHeight;
	private int itemWidth;
	private VideoSelectionListener listener;
	
	public VideoGridAdapter(Context context) {
		this.context = context;
		images = new ArrayList<String>();
		selected = new ArrayList<String>();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// A third of 85% of the screen width, which is 306 px on a screen 1080 px wide.
		itemWidth = (int) (metrics.widthPixels * 0.85f / 3);
		screenHeight = metrics.heightPixels;
		
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure; thumbnails
		// are cached in memory and on disk and drawn with a 20 px corner radius.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.album_default).showImageForEmptyUri(R.drawable.album_default)
				.showImageOnFail(R.drawable.album_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public int getCount() {
		return null==images ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addImages(List<String> urls) {
		if(urls != null && urls.size() > 0) {
			images.addAll(urls);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Null or empty paths are ignored, but duplicates are not checked, so the same path can be
	 * added twice.
	 */
	public void addSelected(String url) {
		if(!TextUtils.isEmpty(url)){
			selected.add(url);
			notifyDataSetChanged();
		}
	}
	
	public void removeSelected(String url) {
		if(!TextUtils.isEmpty(url)){
			// remove takes out only the first matching entry.
			selected.remove(url);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Must be set before the first tap, because the click handler calls it without a null check.
	 */
	public void setListener(VideoSelectionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String image = images.get(position);
		ImageSelectViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ImageSelectViewHolder();
			convertView = View.inflate(context, R.layout.item_user_images, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageSelectViewHolder) convertView.getTag();
		}
		
		viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
		viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbox);
		
		// The entries are video files; the loader shows a frame of each as its thumbnail.
		imageLoader.displayImage("file://" + image, viewHolder.imageView, displayOptions);
		
		// The checkbox is set on every bind, because a recycled cell may still be checked for
		// another path.
		if(selected.contains(image)) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		
		// Single selection: tapping the selected item clears it, otherwise it replaces the selection
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = images.get(position);
				if(VideoGridAdapter.this.selected.contains(url)) {
					VideoGridAdapter.this.selected.remove(url);
				} else {
					VideoGridAdapter.this.selected.clear();
					VideoGridAdapter.this.selected.add(url);
				}
				// Stays empty when the tap cleared the selection, so the listener receives an
				// empty string to mean that nothing is chosen.
				String videoUrl = "";
				if(selected != null && selected.size() > 0) {
					videoUrl = selected.get(0);
				}
				notifyDataSetChanged();
				listener.onImageSelected(position, videoUrl);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns the live list, so changes the caller makes to it affect the checkboxes on the next
	 * redraw.
	 */
	public List<String> getSelected() {
		return this.selected;
	}
	
	public List<String> getImages() {
		return this.images;
	}
	
	class ImageSelectViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
	
	public interface VideoSelectionListener {
		public void onImageSelected(int position, String url);
	}

}
