/*
 * Shows one image per row, taking each row's image URI from the items list kept by BaseListAdapter
 * and loading it through the shared ImageLoader. StudentRateAdapter gives each rating-content row
 * its own instance and refills it on every bind.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;

public class RateImageAdapter extends BaseListAdapter<String> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public RateImageAdapter(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        // default_error covers loading, an empty URI and failure. Images are cached in memory and
        // on disk and, with no displayer set, are not rounded.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error)
                .showImageForEmptyUri(R.drawable.default_error)
                .showImageOnFail(R.drawable.default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The view is inflated once and reused through the holder tag, and the image is loaded
        // again into the reused view on every call.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_sturate_img_item, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_rate_thumb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //加载图片
        imageLoader.displayImage(items.get(index), viewHolder.imageView, displayOptions);
        return view;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
