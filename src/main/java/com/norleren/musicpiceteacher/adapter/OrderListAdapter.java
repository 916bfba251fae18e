/*
 * Shows order rows of class name, price and teaching type, taken from an OrderItem list the caller
 * passes in. The adapter keeps that list by reference, so the caller changes it and then calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.util.CommonUtils;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<OrderItem> orders;

    /**
     * items must not be null, because getCount and getView read it without a check.
     */
    public OrderListAdapter(Context context, ArrayList<OrderItem> items) {
        orders = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder = null;
        if(convertView == null) {
            viewHolder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_order, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_order_name);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_order_price);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_teache_type);
            // The holder is stored on the row so a recycled row skips the view lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        // All three fields are set on every bind, so a recycled row keeps nothing from the order
        // it showed before.
        OrderItem orderItem = orders.get(position);
        viewHolder.nameView.setText(orderItem.className);
        // orderAmount is in cents, shown in yuan with its cents, e.g. 12345 as ¥ 123.45
        viewHolder.priceView.setText("¥ " + CommonUtils.formatFenToYuan(orderItem.orderAmount));
        viewHolder.typeView.setText(orderItem.teachType);
        return convertView;
    }

    public static class OrderViewHolder {
        TextView nameView;
        TextView priceView;
        TextView typeView;
    }
}
