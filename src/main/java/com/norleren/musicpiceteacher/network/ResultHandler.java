/*
 * Base handler that decodes the raw bytes, parses the JSON envelope and, for code 0, leaves
 * message and the data text in fields. A subclass's onSuccess reads those fields after calling
 * super. Empty bodies, unparseable envelopes and non-zero codes go to the callback's onError, and
 * transport failures become an unknown error.
 */
package com.norleren.musicpiceteacher.network;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.parser.ApiResponse;

import org.apache.http.Header;

/**
 * 通用响应处理，成功时 body 保存 data 字段内容
 */
public class ResultHandler<T> extends AsyncHttpResponseHandler {

    protected String body;
    /**
     * Null until a code-0 envelope is seen; subclasses test it to decide whether to go on parsing.
     */
    protected String message;
    protected ListCallback<T> callback;

    public ResultHandler(ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // 为空检测，业务错误检测
        body = new String(responseBody);
        if (TextUtils.isEmpty(body))
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        else {
            ApiResponse apiResp = ApiResponse.parse(body);

            if (apiResp.code == ResultCodes.CODE_BAD_FORMAT) {
                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
            } else if (apiResp.code == 0) {
                message = apiResp.msg;
                body = apiResp.data;
            } else {
                // Any other code passes the server's own code and msg straight to the caller.
                callback.onError(apiResp.code, apiResp.msg);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        callback.onError(ResultCodes.CODE_UNKNOWN_ERROR, "未知错误");
    }

    public ListCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(ListCallback<T> callback) {
        this.callback = callback;
    }

}
