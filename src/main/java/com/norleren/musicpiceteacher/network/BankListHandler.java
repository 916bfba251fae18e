/*
 * Parses a successful response whose data is a JSON array of banks into ContactInfo items and
 * delivers them to a ListCallback. onSuccess unwraps the envelope and calls parseBanks, which
 * walks the array; any JSONException it throws is caught back in onSuccess. Network failures, an
 * empty array and malformed JSON each end in onError.
 */
package com.norleren.musicpiceteacher.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListHandler extends AsyncHttpResponseHandler {

    private ListCallback<ContactInfo> callback;
    private List<ContactInfo> banks;

    public BankListHandler(ListCallback<ContactInfo> callback) {
        this.callback = callback;
        banks = new ArrayList<>();
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        ApiResponse response = ApiResponse.parseBytes(bytes);
        try {
            parseBanks(response.data);
        } catch (JSONException e) {
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }
    }

    public void parseBanks(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        // An empty array such as [] gives the empty-data error rather than an empty list.
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject info = jsonArray.getJSONObject(j);
                ContactInfo bank = new ContactInfo();
                bank.setMobile(info.optString("name"));
                // Here name went to mobile and icon goes to address. Unlike name, icon is read
                // with getString, so an element without it throws and the whole response becomes
                // an empty-data error. Banks added before that element stay in the list but are
                // not delivered.
                bank.setAddress(info.getString("icon"));
                banks.add(bank);
            }

            callback.onSuccess(banks);
        } else {
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }

    }

}
