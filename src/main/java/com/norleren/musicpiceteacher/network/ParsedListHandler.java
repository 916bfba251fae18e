package com.norleren.musicpiceteacher.network;

import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.parser.ResponseParser;

import java.util.List;

import org.apache.http.Header;

/**
 * Parses the unwrapped data with the given parser, as ExpertHandler does: an empty or unparsable
 * list is code 2, unless super has already reported an error.
 */
public class ParsedListHandler<T> extends ResultHandler<T> {

    private ResponseParser<T> parser;

    /**
     * The raw ListCallback type is accepted so that each subclass can pass its own callback.
     */
    public ParsedListHandler(ListCallback callback, ResponseParser<T> parser) {
        super(callback);
        this.parser = parser;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        // super leaves message null when it has already reported an error. Going on would report
        // the result twice.
        if (message == null) {
            return;
        }

        // body is the unwrapped data that super set.
        List<T> items = parser.parseList(body);
        // A null or empty result is CODE_EMPTY_DATA, so onSuccess always gets at least one item.
        if (items == null || items.size() == 0)
            callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
        else
            callback.onSuccess(items);
    }
}
