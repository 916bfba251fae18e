package com.norleren.musicpiceteacher.network;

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
    public void a(int statusCode, Header[] headers, byte[] responseBody) {
        super.a(statusCode, headers, responseBody);

        ExpertParser parser = new ExpertParser();
        // Null for an empty array, non-array text or an error body.
        List<ProfileInfo> experts = parser.parseList(body);
        // This runs after super's error callback and can report twice.
        if (experts == null || experts.size() == 0)
            callback.onError(2, "获取数据为空，请重试");
        else
            callback.onSuccess(experts);
    }
}
