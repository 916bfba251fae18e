/*
 * Backs a folder picker list whose first row is a synthetic all-images entry placed ahead of the
 * real folders. Every position is therefore shifted by one: getCount adds one, getFolder returns
 * null for row 0 and folders.get(i - 1) otherwise, and getView draws row 0 from the summed image
 * count and the first folder's cover. The chosen row is held in selectedIndex, which shows the
 * indicator on exactly one row and triggers a redraw only when it changes.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.CategoryNode;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter
{

    /**
     * setFolders keeps the caller's list by reference instead of copying it, so later changes to
     * that list show here.
     */
    private List<CategoryNode> folders = new ArrayList<CategoryNode>();
    private Context context;
    private LayoutInflater inflater;

    /**
     * An adapter position, not a folder index, so the starting value 0 selects the all-images row.
     */
    int selectedIndex = 0;
    int coverSize;

    @Override
    public Object getItem(int position)
    {
        return getFolder(position);
    }

    public FolderAdapter(Context context)
    {

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        coverSize = this.context.getResources().getDimensionPixelOffset(
                R.dimen.folder_cover_size);
    }

    public void setFolders(List<CategoryNode> folders)
    {
        // Null or empty input empties the list, which leaves only the all-images row.
        if (folders != null && folders.size() > 0)
        {
            this.folders = folders;
        } else
        {
            this.folders.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // One extra row for the all-images entry, so 3 folders give 4 rows and an empty adapter
        // still has 1.
        return folders.size() + 1;
    }

    public CategoryNode getFolder(int i)
    {
        // Row 0 has no folder behind it; row 3, for example, maps to folders.get(2).
        if (i == 0)
        {
            return null;
        } else
        {
            return folders.get(i - 1);
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        FolderViewHolder holder = null;
        if (view == null)
        {
            view = inflater
                    .inflate(R.layout.list_item_folder, parent, false);
            holder = new FolderViewHolder(view);
        } else
        {
            // The holder was stored on the view by the FolderViewHolder constructor.
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null)
        {
            // The all-images row shows the total from countImages followed by 张, and it takes its
            // cover from the first folder when there is one.
            if (position == 0)
            {
                holder.nameView.setText("所有图片");
                holder.sizeView.setText(countImages() + "张");
                if (folders.size() > 0)
                {
                    CategoryNode folder = folders.get(0);
                    ImageLoader.getInstance().displayImage(
                            "file://" + folder.cover.path, holder.coverView);
                }
            } else
            {
                holder.bind(getFolder(position));
            }

            // Every row sets its indicator explicitly, because a recycled view may still show the
            // mark from a different row.
            if (selectedIndex == position)
            {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else
            {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Adds up the image lists of all folders, so folders of 5 and 7 images give 12, and no folders
     * give 0.
     */
    private int countImages()
    {
        int total = 0;
        if (folders != null && folders.size() > 0)
        {
            for (CategoryNode f : folders)
            {
                total += f.images.size();
            }
        }

        return total;
    }

    public void setSelectedIndex(int i)
    {
        if (selectedIndex != i)
        {
            selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    class FolderViewHolder
    {
        ImageView coverView;
        TextView nameView;
        TextView sizeView;
        ImageView indicatorView;

        FolderViewHolder(View view)
        {
            coverView = (ImageView) view.findViewById(R.id.cover);
            nameView = (TextView) view.findViewById(R.id.name);
            sizeView = (TextView) view.findViewById(R.id.size);
            indicatorView = (ImageView) view.findViewById(R.id.indicator);
            // The tag lets getView get this holder back when the view is recycled.
            view.setTag(this);
        }

        void bind(CategoryNode folder)
        {
            nameView.setText(folder.name);
            sizeView.setText(folder.images.size() + "张");
            ImageLoader.getInstance().displayImage(
                    "file://" + folder.cover.path, coverView);
        }
    }
}
