/*
 * Supplies a generic list-backed adapter base: subclasses write only getView, while this class
 * owns the item list and answers the count, item and id queries the list view makes. Each mutator
 * calls notifyDataSetChanged only when it changed the list, so null or empty input leaves the
 * shown rows as they are.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Created empty in the constructor and changed in place by the mutators below; subclasses read
     * it in getView.
     */
    protected List<T> items;

    public BaseListAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<T>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public void addItems(List<T> items)
    {
        if (items != null && items.size() > 0)
        {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addItem(T item)
    {
        if (item != null)
        {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items)
    {
        // Null or empty input is ignored, so this cannot empty the adapter; clearItems does that.
        if (items != null && items.size() > 0)
        {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems()
    {
        if (items != null && items.size() > 0)
        {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are inserted before them.
        return position;
    }

    @Override
    abstract public View getView(int position, View convertView,
            ViewGroup parent);

}
