/*
 * Converts a notification feed into ValueHolder items for a ListCallback. onSuccess unwraps the
 * envelope without checking its code, and parseNotifications reads the data as a JSON array. An
 * empty array, malformed JSON or an element lacking ctime all end in the empty-data error, and
 * transport failures end in the request-failed error.
 */
package com.norleren.musicpiceteacher.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.api2.ValueHolder;
import com.norleren.musicpiceteacher.callback.ListCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler extends AsyncHttpResponseHandler {

    private android.content.Context context;

    private ListCallback<ValueHolder> callback;

    public NotificationHandler(Context context, ListCallback<ValueHolder> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        ApiResponse response = ApiResponse.parseBytes(bytes);
        parseNotifications(response.data);
    }

    private void parseNotifications(String data) {

        try {
            JSONArray jsonArray = new JSONArray(data);

            if (jsonArray != null && jsonArray.length() != 0) {
                // A new list is built for each parse, so nothing carries over between responses
                // handled by the same handler.
                List<ValueHolder> notifications = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    ValueHolder notification = new ValueHolder();
                    JSONObject info = jsonArray.getJSONObject(j);
                    notification.setType(info.optString("type"));
                    notification.setTitle(info.optString("title"));
                    // ctime is required: getString throws when it is missing, and the catch then
                    // drops the notifications built so far instead of delivering a partial list.
                    // The other four fields default to empty strings.
                    notification.setTime(info.getString("ctime"));
                    notification.setContent(info.optString("content"));
                    notification.setOrderId(info.optString("order_id"));
                    notifications.add(notification);
                }

                callback.onSuccess(notifications);
            } else {
                callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
            }
        } catch (JSONException e) {
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }
    }
}
