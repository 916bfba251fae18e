/*
 * Splits a JSON envelope into public code, msg and data fields. Empty or non-object input gets the
 * empty-data or bad-format code with a fixed message; the byte overload handles only the empty
 * case and delegates everything else to the string overload.
 */
package com.norleren.musicpiceteacher.parser;

import android.text.TextUtils;

import com.norleren.musicpiceteacher.api2.ResultCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    public String data;
    public int code; // 0 成功
    public String msg;

    public static ApiResponse parse(byte[] bytes) {
        String text = new String(bytes);
        ApiResponse result;
        if (TextUtils.isEmpty(text)) {
            result = new ApiResponse();
            result.code = ResultCodes.CODE_EMPTY_DATA;
            result.data = "";
            result.msg = "获取数据为空，请重试";
        } else {
            result = parse(text);
        }
        return result;
    }

    public static ApiResponse parse(String body) {
        ApiResponse result = new ApiResponse();
        try {
            JSONObject obj = new JSONObject(body);
            // optString renders a nested array or object as JSON text, so callers parse data
            // again. Missing keys give empty strings, and a missing code gives 0, which callers
            // treat as success.
            result.data = obj.optString("data");
            result.code = obj.optInt("code");
            result.msg = obj.optString("msg");
        } catch (JSONException e) {
            // 返回未知响应格式
            result.code = ResultCodes.CODE_BAD_FORMAT;
            result.data = "";
            result.msg = "未知的数据结构";
        }
        return result;
    }
}
