/*
 * Turns a successful HTTP response holding one bank-card JSON object into a one-element
 * ContactInfo list and hands it to a ListCallback. Transport failures and data that will not parse
 * as a JSON object are reported through the callback's onError instead.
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
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardHandler extends AsyncHttpResponseHandler {
    private ListCallback<ContactInfo> callback;
    /**
     * Created once in the constructor. Each parsed card is appended here, and this same list
     * object is what onSuccess receives.
     */
    private List<ContactInfo> cards;

    public BankCardHandler(ListCallback<ContactInfo> callback) {
        this.callback = callback;
        cards = new ArrayList<>();
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        String data = ApiResponse.parseBytes(bytes).data;
        parseCard(data);

    }

    private void parseCard(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            ContactInfo info = new ContactInfo();

            // Keys map onto ContactInfo setters by position, not meaning: icon to address,
            // bank_name to mobile, bank_account to zipCode, account_host to remark. optString
            // gives an empty string for a missing key, so absent fields do not fail the parse.
            info.setAddress(jsonObject.optString("icon"));
            info.setMobile(jsonObject.optString("bank_name"));
            info.setZipCode(jsonObject.optString("bank_account"));
            info.setRemark(jsonObject.optString("account_host"));
            cards.add(info);
            if (cards != null && cards.size() > 0) {
                callback.onSuccess(cards);
            } else {

                callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
            }
        } catch (JSONException e) {
           callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        }

    }
}
