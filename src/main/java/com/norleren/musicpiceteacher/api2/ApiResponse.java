/*
 * Parses the server's JSON envelope of code, msg and data into public fields.
 */
package com.norleren.musicpiceteacher.api2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    /**
     * Stays CODE_EMPTY_DATA, with an empty message and null data, when the body is empty.
     */
    public int code = ResultCodes.CODE_EMPTY_DATA;
    public String message = "";
    public String data;

    public static ApiResponse parseBytes(byte[] bytes) {
        return ApiResponse.parse(new String(bytes));
    }

    public static ApiResponse parse(String data) {
        ApiResponse response = new ApiResponse();

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject root = new JSONObject(data);
                // optInt gives 0 when code is missing, and ApiClient treats 0 as success; for
                // example, {"msg":"x"} counts as a success with empty data.
                response.code = root.optInt("code");
                response.message = root.optString("msg");
                response.data = root.optString("data");
            } catch (JSONException e) {
                // A body that is not a JSON object, such as an array, lands here.
                response.code = ResultCodes.CODE_BAD_FORMAT;
                response.message = "未知的数据结构";
            }
        }

        return response;
    }
}
