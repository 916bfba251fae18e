/*
 * Parses order records, with their nested comments and photo URLs, into FilterNode and OptionItem
 * models. parseList and both parseItem forms end in parseOrder(JSONObject), which calls
 * parseComments for the comments text. Malformed input is logged and gives null from parseList and
 * parseOrder(String), while parseComments keeps whatever it built before the error.
 */
package com.norleren.musicpiceteacher.parser;

import com.norleren.musicpiceteacher.model.FilterNode;
import com.norleren.musicpiceteacher.model.OptionItem;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser extends ResponseParser<FilterNode> {

    @Override
    public FilterNode parseItem(String raw) {
        return parseOrder(raw);
    }

    @Override
    public FilterNode parseItem(JSONObject json) {
        return parseOrder(json);
    }

    public FilterNode parseOrder(String raw) {
        try {
            return parseOrder(new JSONObject(raw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<FilterNode> parseList(String raw) {
        try {
            JSONArray jsonArray = new JSONArray(raw);
            // An empty array falls through to the final null, the same result as malformed text.
            if (jsonArray != null && jsonArray.length() > 0) {
                List<FilterNode> nodes = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    FilterNode node = parseOrder(jsonArray.getJSONObject(i));

                    nodes.add(node);
                }

                return nodes;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Field names do not match the setters; "order_id" fills title and the three scores fill
     * level, sortOrder and maxSelect.
     */
    public FilterNode parseOrder(JSONObject obj) {
        FilterNode node = new FilterNode();
        node.setTitle(obj.optString("order_id"));
        node.setLevel(obj.optInt("demo_score"));
        node.setSortOrder(obj.optInt("method_score"));
        node.setMaxSelect(obj.optInt("attitude_score"));
        // is_closed goes to required and ctime, read as a long, goes to updateTime; missing keys
        // give false and 0.
        node.setRequired(obj.optBoolean("is_closed"));
        node.setUpdateTime(obj.optLong("ctime"));
        // The remaining strings are also stored under unrelated names: teacher_id as code,
        // subject_name as hint, class_name as placeholder, student_head_img as unit and
        // student_user_name as suffix; max_count goes to depth.
        node.setCode(obj.optString("teacher_id"));
        node.setHint(obj.optString("subject_name"));
        node.setPlaceholder(obj.optString("class_name"));
        node.setUnit(obj.optString("student_head_img"));
        node.setSuffix(obj.optString("student_user_name"));
        // comments is read as text, so a nested array arrives as its JSON form and is parsed again
        // in parseComments.
        node.setOptions(parseComments(obj.optString("comments")));
        node.setDepth(obj.optInt("max_count"));
        return node;
    }

    private List<OptionItem> parseComments(String comments) {
        // Missing or empty comments text gives null, whereas text holding an empty array gives an
        // empty list.
        if (TextUtils.isEmpty(comments))
            return null;
        else {
            List<OptionItem> commentItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(comments);
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OptionItem item = new OptionItem();
                        JSONObject comment = jsonArray.getJSONObject(i);
                        // Each comment maps ctime to timestamp, words to name, status to count and
                        // is_useful to selected.
                        item.setTimestamp(comment.optLong("ctime"));
                        item.setName(comment.optString("words"));
                        item.setCount(comment.optInt("status"));
                        item.setSelected(comment.optBoolean("is_useful"));
                        String photos = comment.optString("photos");
                        if (!TextUtils.isEmpty(photos)) {
                            JSONArray photoUrls = new JSONArray(photos);
                            // Photo URLs are added as values in array order. A photos value that
                            // is not a JSON array, or any other JSON error inside a comment, ends
                            // the loop through the catch, and only the comments completed before
                            // it are returned.
                            if (photoUrls != null && photoUrls.length() > 0) {
                                for (int j = 0; j < photoUrls.length(); j++)
                                    item.addValue(photoUrls.getString(j));
                            }
                        }
                        commentItems.add(item);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return commentItems;
        }
    }

}
