/*
 * Fetches banner entries. onSuccess checks the envelope code, and only a code of 0 leads to
 * parseBanners, which builds a LabeledValue per array element and delivers the list. Any other
 * code, an empty array or unparseable data are all reported as empty data, while transport
 * failures get the request-failed code.
 */
package com.norleren.musicpiceteacher.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.LabeledValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerHandler extends AsyncHttpResponseHandler {
    private ListCallback<LabeledValue> callback;
    private List<LabeledValue> banners;

    public BannerHandler(ListCallback<LabeledValue> callback) {
        this.callback = callback;
        banners = new ArrayList<>();
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        ApiResponse response = ApiResponse.parseBytes(bytes);
        // A non-zero business code is not passed through: the caller sees the generic empty-data
        // code instead of the server's own code and message.
        if (response.code == 0) {
            parseBanners(response.data);

            System.err.println("AAA BannerProvider:" + response.data);
        } else {
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }
    }

    private void parseBanners(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    LabeledValue banner = new LabeledValue();
                    JSONObject info = jsonArray.getJSONObject(j);

                    // Each element needs only link_url and img_url, and missing keys become empty
                    // strings rather than errors.
                    banner.setLinkUrl(info.optString("link_url"));
                    banner.setImageUrl(info.optString("img_url"));
                    banners.add(banner);
                }

                callback.onSuccess(banners);
            } else {
                callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
            }

        } catch (JSONException e) {
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }

    }
}
