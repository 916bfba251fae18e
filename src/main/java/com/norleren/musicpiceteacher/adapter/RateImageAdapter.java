package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.norleren.musicpiceteacher.R;

public class RateImageAdapter extends BaseListAdapter<String> {

    private d_2 imageLoader;
    private c_2 displayOptions;

    public RateImageAdapter(Context context) {
        super(context);
        imageLoader = d_2.a();
        // Unlike the other adapters there is no round display, so thumbnails keep their shape; the
        // error image covers loading, empty URL and failure.
        displayOptions = new c_2.a_2()
                .b(R.drawable.default_error)
                .c(R.drawable.default_error)
                .d(R.drawable.default_error)
                .b(true)
                .d(true)
                .d();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_sturate_img_item, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_rate_thumb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //加载图片
        imageLoader.a(items.get(index), viewHolder.imageView, displayOptions);
        return view;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
