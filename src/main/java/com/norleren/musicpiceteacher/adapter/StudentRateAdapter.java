/*
 * Flattens a list of rating nodes into one list: each FilterNode takes one title row followed by
 * one content row per option. A position is mapped back to a node and an offset by walking the
 * nodes, adding each node's option count plus one. Title rows show the rater's avatar, name, info,
 * formatted time and an averaged star rating. Content rows show an option's name and a grid of its
 * images through a nested RateImageAdapter.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.FilterNode;
import com.norleren.musicpiceteacher.model.OptionItem;
import com.norleren.musicpiceteacher.view.NoScrollGridView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class StudentRateAdapter extends BaseListAdapter<FilterNode> {

    /**
     * At least one integer digit and exactly one fraction digit, so the rating passed on has one
     * decimal place.
     */
    private DecimalFormat scoreFormat = new DecimalFormat("######0.0");
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private SimpleDateFormat dateFormat;

    public StudentRateAdapter(Context context) {
        super(context);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.album_default)
                .showImageForEmptyUri(R.drawable.album_default)
                .showImageOnFail(R.drawable.album_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        imageLoader = ImageLoader.getInstance();
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getCount() {
        // The row count is the options across all nodes plus one title per node: option counts 2
        // and 3 give 2 + 3 + 2 = 7 rows. getOptions must be non-null for every node.
        int sum = 0;
        if (items != null && items.size() != 0) {
            int size = 0;
            for (int i = 0; i < items.size(); i++) {
                FilterNode node = items.get(i);
                size += node.getOptions().size();
            }

            sum = size + items.size();
        }

        return sum;
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_EXTRA = 2;

    /**
     * A row is a title exactly when it falls on a node's first row. With option counts 2 and 3,
     * the titles are positions 0 and 3 and positions 1, 2, 4, 5 and 6 are content. Positions past
     * the last row count as content.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && position >= 0 && position <= getCount()) {
            int index = 0;
            boolean isContent = true;
            for (FilterNode node : items) {
                int len = node.getOptions().size();
                if (position - index == 0) {
                    isContent = false;
                    break;
                }
                index += len + 1;
            }

            return isContent ? TYPE_CONTENT : TYPE_TITLE;
        }

        return TYPE_CONTENT;

    }

    @Override
    public Object getItem(int position) {
        // Finds the first node whose span covers the position and asks it for the child at the
        // offset within that span: 0 for the title, 1 to size for the options. With counts 2 and
        // 3, position 4 goes to the second node at offset 1. getView casts offset 0 to FilterNode
        // and other offsets to OptionItem, so getChild must return those types.
        if (items != null && position >= 0 && position <= getCount()) {
            int categoryIndex = 0;
            for (FilterNode node : items) {
                int size = node.getOptions().size();
                if (position - categoryIndex <= size) {
                    Log.i("LOH", "categoryIndex..." + (position - categoryIndex) + ".. size " + size);
                    return node.getChild(position - categoryIndex);
                }
                categoryIndex += size + 1;
            }
            return null;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns; ListView requires view types to lie
        // between 0 and this count minus 1.
        return 2;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parentView) {
        int type = getItemViewType(index);
        if (type == TYPE_TITLE) {
            //第一种显示类型
            final TitleHolder titleHolder;
            FilterNode node = (FilterNode) getItem(index);
            if (view == null) {
                titleHolder = new TitleHolder();
                view = View.inflate(context, R.layout.layout_sturate_item_title, null);
                titleHolder.avatarView = (ImageView) view.findViewById(R.id.rv_header);
                titleHolder.rateNameView = (TextView) view.findViewById(R.id.tv_rate_name);
                titleHolder.ratingBar = (RatingBar) view.findViewById(R.id.rb_rate);
                titleHolder.infoView = (TextView) view.findViewById(R.id.tv_stu_info);
                titleHolder.timeView = (TextView) view.findViewById(R.id.tv_rate_time);

                view.setTag(titleHolder);
            } else {
                titleHolder = (TitleHolder) view.getTag();
            }

            //标题
            titleHolder.rateNameView.setText(node.getSuffix());
            //描述
            titleHolder.infoView.setText(node.getHint());
            //评价时间
            titleHolder.timeView.setText(dateFormat.format(node.getUpdateTime()));
            //评星等级
            double sum = node.getSortOrder() + node.getLevel() + node.getMaxSelect();
            // The three node values are summed, divided by six and rounded to one decimal: 4 + 5 +
            // 5 = 14 gives 2.333, shown as 2.3 stars. The getUnit value is then used as the avatar
            // URI.
            double score = sum / 6.0;
            titleHolder.ratingBar.setRating(Float.parseFloat(scoreFormat.format(score)));
            //头像
            imageLoader.displayImage(node.getUnit(), titleHolder.avatarView, displayOptions);
        } else if (type == TYPE_CONTENT) {
            //第二种显示类型
            final ContentHolder holder;
            OptionItem item = (OptionItem) getItem(index);
            RateImageAdapter imageAdapter;
            // Each content view owns one RateImageAdapter, created with the view and kept in its
            // holder, so a recycled view reuses it instead of building a new one.
            if (view == null) {
                holder = new ContentHolder();
                imageAdapter = new RateImageAdapter(context);
                view = View.inflate(context, R.layout.layout_stu_rate_item_content, null);
                holder.gridView = (NoScrollGridView) view.findViewById(R.id.gv_thumbs);
                holder.descView = (TextView) view.findViewById(R.id.tv_rate_desc);
                view.setTag(holder);

                holder.imageAdapter = imageAdapter;
            } else {
                holder = (ContentHolder) view.getTag();
                imageAdapter = holder.imageAdapter;
            }
            //内容描述
            holder.descView.setText(item.getName());
            holder.gridView.setAdapter(imageAdapter);
            // Clearing before adding replaces the previous row's images with this option's values
            // instead of appending to them.
            imageAdapter.clearItems();
            imageAdapter.addItems(item.getValues());
        }

        return view;
    }

    class ContentHolder {
        TextView descView;
        NoScrollGridView gridView;
        RateImageAdapter imageAdapter;
    }

    class TitleHolder {
        ImageView avatarView;
        TextView rateNameView;
        TextView infoView;
        TextView timeView;
        RatingBar ratingBar;
    }
}
