/*
 * Loads one page of the teacher's orders into a list the caller owns, optionally filtered by
 * status. The paging state page, pageSize and hasMore is inherited from PageRequest. fetchList
 * sends page and pageSize as from and size, and on success appends the parsed OrderItems to the
 * shared list before telling the caller.
 */
package com.norleren.musicpiceteacher.api2;

import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.OrderItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PagedListRequest extends PageRequest {

    private String status;
    private List<OrderItem> items;

    /**
     * items is kept by reference and filled in place, so new orders appear in the caller's own
     * list; status may be null to fetch orders of every status.
     */
    public PagedListRequest(String status, List<OrderItem> items){
        this.status=status;
        this.items=items;
    }

    public void fetchList(final ResponseCallback<String> callback) {

        ApiClient client = ApiClient.getInstance();

        ResponseCallback<String> requestCallback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // a set flag means the list is reloaded from scratch
                if (hasMore == true) {
                    // The clear happens before parsing, so a reload whose reply fails to parse
                    // leaves the list empty with the flag already reset.
                    items.clear();
                    hasMore = false;
                }
                try {
                    items.addAll(OrderItem.parseList(s));
                    callback.onSuccess("ok");
                } catch (JSONException e) {
                    callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                }
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // A null status is left out of the request entirely rather than sent empty.
        if (status!=null) {
            params.put("status", status);
        }
        params.put("from", page + "");
        params.put("size", pageSize + "");
        params.put("teacher_id", TeacherContext.getInstance().account.userId);
        // The account's userId is both formatted into the URL and sent as teacher_id, so the
        // account must be set before fetching.
        client.postFormDefault(String.format(ApiUrls.TEACHER_ORDERS_URL, TeacherContext.getInstance().account.userId), params, requestCallback);
    }
}
