/*
 * Builds DataRecord entries from a JSON array of video objects; parseList hands each element to
 * parseVideo(JSONObject).
 */
package com.norleren.musicpiceteacher.parser;

import android.text.TextUtils;

import com.norleren.musicpiceteacher.model.DataRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频解析器
 */
public class VideoParser extends ResponseParser<DataRecord> {
    @Override
    public DataRecord parseItem(String raw) {
        return parseVideo(raw);
    }

    @Override
    public DataRecord parseItem(JSONObject json) {
        return parseVideo(json);
    }

    public DataRecord parseVideo(String raw) {
        return null;
    }

    public DataRecord parseVideo(JSONObject obj) {
        DataRecord record = new DataRecord();
        // Keys go to setters by position: id to id, title to name, url to date, type to imageUrl
        // and preview to time. Missing keys become empty strings.
        record.setId(obj.optString("id"));
        record.setName(obj.optString("title"));
        record.setDate(obj.optString("url"));
        record.setImageUrl(obj.optString("type"));
        record.setTime(obj.optString("preview"));

        return record;
    }

    @Override
    public List<DataRecord> parseList(String raw) {
        List<DataRecord> result = null;
        if (!TextUtils.isEmpty(raw)) {

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(raw);
                // Null or empty text, an empty array and malformed text return null. An error on
                // any element also returns null, because result is assigned only after the loop.
                if (jsonArray == null || jsonArray.length() == 0)
                    return null;

                // Stored in the inherited list field as well as returned.
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    DataRecord record = parseVideo(jsonArray.getJSONObject(i));
                    list.add(record);
                }
                result = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
