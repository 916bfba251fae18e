package com.norleren.musicpiceteacher.network;

import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ProfileInfo;
import com.norleren.musicpiceteacher.parser.ExpertParser;

import java.util.List;

import org.apache.http.Header;

public class ExpertHandler extends ResultHandler<ProfileInfo> {

    public ExpertHandler(ListCallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Stops where super has reported an error; message is set only on success.
        super.onSuccess(statusCode, headers, responseBody);
        if (message == null) {
            return;
        }

        ExpertParser parser = new ExpertParser();
        // Null for an empty array or non-array text.
        List<ProfileInfo> experts = parser.parseList(body);
        if (experts == null || experts.size() == 0)
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        else
            callback.onSuccess(experts);
    }
}
