package com.norleren.musicpiceteacher.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.Collections;

import org.apache.http.Header;

/**
 * Shows a loading dialog while the request runs and reports the envelope's result code as the
 * first list item ("0" = accepted). The dialog is shown when the handler is made, as the
 * callers make it right when sending.
 */
public class ProgressResponseHandler extends AsyncHttpResponseHandler {

    private ListCallback<String> callback;
    private LoadingDialog dialog;

    public ProgressResponseHandler(Context context, ListCallback<String> callback) {
        this.callback = callback;
        // The dialog shows as soon as the handler is made. It must therefore be made on the main
        // thread, right when the request is sent.
        dialog = new LoadingDialog(context);
        dialog.setMessage("正在提交");
        dialog.show();
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // The dialog is dismissed before each callback, so the callback can show its own dialog or
        // close the screen.
        dialog.dismiss();
        callback.onError(ResultCodes.CODE_REQUEST_FAILED, "请检测网络后重试");
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        dialog.dismiss();
        // Only the envelope code is passed on, e.g. 0 becomes "0"; message and data are dropped. A
        // server refusal still arrives through onSuccess.
        callback.onSuccess(Collections.singletonList(String.valueOf(ApiResponse.parseBytes(bytes).code)));
    }
}
