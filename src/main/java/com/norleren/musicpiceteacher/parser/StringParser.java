/*
 * Reads a JSON array of values as a list of strings.
 */
package com.norleren.musicpiceteacher.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends ResponseParser<String> {

    @Override
    public String parseItem(String raw) {
        return parseString(raw);
    }

    @Override
    public String parseItem(JSONObject json) {
        return parseString(json);
    }

    public String parseString(String raw) {
        return null;
    }

    @Override
    public List<String> parseList(String raw) {
        List<String> result = null;
        // Null or empty text, an empty array and malformed text all return null. getString hands
        // numbers and booleans back as their text.
        if (!TextUtils.isEmpty(raw)) {

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(raw);
                if (jsonArray == null || jsonArray.length() == 0)
                    return null;

                // Writes the inherited list field, so the returned list is the object the parser
                // keeps. result is set only after the loop finishes, so an error on any element
                // returns null rather than part of the list.
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                result = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String parseString(JSONObject obj) {
        return null;
    }
}
