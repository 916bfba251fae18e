/*
 * Backs an image picker grid in which an optional camera cell sits before the images, so image
 * positions shift by one while showCamera is true. getView chooses one of two view types: it
 * inflates the camera cell fresh each time and binds image cells through MediaViewHolder, which
 * draws the selection checkmark and mask and loads a square thumbnail of imageSize pixels.
 * Selection lives in selectedImages, which toggleSelection and restoreSelection fill and setImages
 * empties. Thumbnails load only after setImageSize has set a positive size, and that call also
 * fixes the layout size of every cell.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter
{

    /**
     * The list view requires view type ids to lie between 0 and getViewTypeCount() - 1.
     */
    private static final int ITEM_TYPE_CAMERA = 0;
    private static final int ITEM_TYPE_IMAGE = 1;

    private boolean showCamera = true;
    /**
     * When false, bind hides the checkmark and does not update the mask.
     */
    private boolean multiSelect = true;

    private List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Items are matched with contains and remove, so selection relies on ImageItem equality.
     */
    private List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    private LayoutInflater inflater;
    private int imageSize;
    /**
     * Shared by every cell; it starts as MATCH_PARENT, and setImageSize replaces it with a square
     * of imageSize.
     */
    private AbsListView.LayoutParams layoutParams;

    @Override
    public Object getItem(int position)
    {
        return getImage(position);
    }

    public MediaGridAdapter(Context context, boolean showCamera)
    {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    /**
     * No redraw happens here, so visible cells pick up the change the next time they are bound.
     */
    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean show)
    {
        if (showCamera != show)
        {
            showCamera = show;
            notifyDataSetChanged();
        }
    }

    public boolean getShowCamera()
    {
        return showCamera;
    }

    /**
     * Adds the image if it is absent and removes it if present, then redraws; the number of
     * selected images has no limit.
     */
    public void toggleSelection(ImageItem image)
    {
        if (selectedImages.contains(image))
        {
            selectedImages.remove(image);
        } else
        {
            selectedImages.add(image);
        }

        notifyDataSetChanged();
    }

    /**
     * Maps saved paths back to items in the current images, so it has to run after setImages,
     * which would otherwise clear the restored selection. Paths that match no image, and images
     * that are already selected, are skipped.
     */
    public void restoreSelection(ArrayList<String> paths)
    {
        for (String path : paths)
        {
            ImageItem image = findImageByPath(path);
            if (image != null && !selectedImages.contains(image))
            {
                selectedImages.add(image);
            }
        }

        if (selectedImages.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    private ImageItem findImageByPath(String path)
    {
        if (images != null && images.size() > 0)
        {
            for (ImageItem item : images)
            {
                // Paths match regardless of case, and the first matching item is returned.
                if (item.path.equalsIgnoreCase(path))
                {
                    return item;
                }
            }
        }
        return null;
    }

    public void setImages(List<ImageItem> images)
    {
        // Any change of images drops the whole selection.
        selectedImages.clear();

        if (images != null && images.size() > 0)
        {
            // Keeps the caller's list by reference.
            this.images = images;
        } else
        {
            this.images.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Builds the square layout params that getView applies; until this is called with a positive
     * size, bind loads no thumbnails.
     */
    public void setImageSize(int size)
    {
        if (imageSize != size)
        {
            imageSize = size;
            layoutParams = new AbsListView.LayoutParams(this.imageSize, this.imageSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 can be the camera cell, and only while showCamera is set.
        return (showCamera && position == 0) ? ITEM_TYPE_CAMERA
                : ITEM_TYPE_IMAGE;
    }

    @Override
    public int getCount()
    {
        // For example, 10 images give 11 cells with the camera shown and 10 without it.
        return showCamera ? images.size() + 1 : images.size();
    }

    public ImageItem getImage(int position)
    {
        // With the camera shown, position 0 has no image and position 3 is images.get(2); without
        // it, positions map to images directly.
        return (showCamera ? (position == 0 ? null : images.get(position - 1))
                : images.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final int type = getItemViewType(position);
        if (type == ITEM_TYPE_CAMERA)
        {
            // The camera cell is never recycled, and its null tag makes the image branch inflate a
            // new cell if such a view is passed back to it.
            view = inflater.inflate(R.layout.list_item_camera, parent, false);
            view.setTag(null);
        } else if (type == ITEM_TYPE_IMAGE)
        {
            MediaViewHolder holder = null;
            if (view == null)
            {
                view = inflater
                        .inflate(R.layout.list_item_image, parent, false);
                holder = new MediaViewHolder(view);
            } else
            {
                holder = (MediaViewHolder) view.getTag();
                // A recycled view that has no holder is replaced by a freshly inflated image cell.
                if (holder == null)
                {
                    view = inflater.inflate(R.layout.list_item_image, parent,
                            false);
                    holder = new MediaViewHolder(view);
                }
            }

            if (holder != null)
            {
                holder.bind(getImage(position));
            }
        }

        /** Fixed View size */
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
        // The shared square params are applied only when the height differs, for example after
        // imageSize changes from 0 to 240.
        if (lp.height != imageSize)
        {
            view.setLayoutParams(layoutParams);
        }

        return view;
    }

    class MediaViewHolder
    {
        ImageView imageView;
        ImageView checkmarkView;
        View maskView;
        /**
         * The URI that bind requested most recently; the completion callback compares its result
         * against it.
         */
        String loadingUri;

        MediaViewHolder(View view)
        {
            imageView = (ImageView) view.findViewById(R.id.image);
            checkmarkView = (ImageView) view.findViewById(R.id.checkmark);
            maskView = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(ImageItem image)
        {
            if (image != null)
            {
                if (multiSelect)
                {
                    checkmarkView.setVisibility(View.VISIBLE);
                    // A selected image gets the filled checkmark and the mask; an unselected one
                    // gets the empty checkmark and has the mask removed.
                    if (selectedImages.contains(image))
                    {
                        checkmarkView.setImageResource(R.drawable.btn_selected);
                        maskView.setVisibility(View.VISIBLE);
                    } else
                    {
                        checkmarkView
                                .setImageResource(R.drawable.btn_unselected);
                        maskView.setVisibility(View.GONE);
                    }
                } else
                {
                    checkmarkView.setVisibility(View.GONE);
                }


                if (imageSize > 0)
                {
                    // The cell shows its placeholder until this image arrives, not the image it
                    // showed before it was recycled.
                    loadingUri = "file://" + image.path;
                    imageView.setImageResource(R.drawable.default_error);
                    // Asks the loader for a decode sized to the cell, for example 240 by 240
                    // pixels, rather than the full image.
                    ImageSize targetImageSize = new ImageSize(imageSize,
                            imageSize);
                    ImageLoader.getInstance().loadImage(loadingUri,
                            targetImageSize, new ImageLoadingListener()
                            {

                                @Override
                                public void onLoadingStarted(String s, View view)
                                {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view,
                                        FailReason failReason)
                                {

                                }

                                @Override
                                public void onLoadingComplete(String s,
                                        View view, Bitmap bitmap)
                                {
                                    // Only the completion callback updates the view, and only
                                    // with the image the cell shows now; a load it started for
                                    // an earlier image is dropped.
                                    if (s.equals(loadingUri))
                                    {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s,
                                        View view)
                                {

                                }
                            });
                }
            }
        }
    }
}
