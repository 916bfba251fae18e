/*
 * Handles one HTTP request for orders. onSuccess unwraps the envelope with ApiResponse.parseBytes
 * and passes a non-zero code on with the server's message; code 0 has its data parsed into
 * OrderItems. Each response ends in one callback call: the orders, empty data, a bad format or a
 * failed request.
 */
package com.norleren.musicpiceteacher.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.OrderItem;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Parses the orders in the envelope's data array. A network failure is code 4, which the order
 * screens show as the network error view.
 */
public class OrderLoader extends AsyncHttpResponseHandler {

    /**
     * Receives every outcome; it is given at construction and never replaced.
     */
    private ListCallback<OrderItem> callback;

    /**
     * The context is not used here.
     */
    public OrderLoader(Context context, ListCallback<OrderItem> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // The status code and body are ignored; every failure gets the same code and message.
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        ApiResponse response = ApiResponse.parseBytes(bytes);
        // Any non-zero envelope code is forwarded unchanged, with the server's own message.
        if (response.code != 0) {
            callback.onError(response.code, response.message);
            return;
        }
        try {
            // Only this parse can throw JSONException; a data array that parses to no orders
            // counts as empty data rather than success.
            List<OrderItem> orders = OrderItem.parseList(response.data);
            if (orders.size() == 0)
                callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
            else
                callback.onSuccess(orders);
        } catch (JSONException e) {
            callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
        }
    }
}
