package com.norleren.musicpiceteacher.network;

import android.content.Context;

import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.OrderItem;

/**
 * One order's detail. The server answers with a one-element data array, so it is parsed like a
 * page of orders and the caller takes the first item.
 */
public class OrderDetailHandler extends OrderLoader {

    /**
     * Same parsing and error codes as OrderLoader. On success the callback gets a list, of which
     * only the first item is used.
     */
    public OrderDetailHandler(Context context, ListCallback<OrderItem> callback) {
        super(context, callback);
    }
}
