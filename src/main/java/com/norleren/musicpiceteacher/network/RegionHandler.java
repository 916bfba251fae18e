/*
 * Turns a region list into TagCollection groups, one per city, with that city's districts as tags.
 * ResultHandler.onSuccess first checks the envelope and replaces body with the data field; only
 * when message was set does this class parse body as a JSON array. Empty or malformed data is
 * reported as a bad-format error.
 */
package com.norleren.musicpiceteacher.network;

import android.text.TextUtils;

import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.TagCollection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionHandler extends ResultHandler<TagCollection> {

    public RegionHandler(ListCallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Stops where super has reported an error; message is set only on success.
        super.onSuccess(statusCode, headers, responseBody);
        // ResultHandler sets message only for code 0 and has already called onError in every other
        // case, so returning here avoids a second callback.
        if (message == null) {
            return;
        }
        try {
            final JSONArray array = new JSONArray(body);
            if (array == null || array.length() == 0)
                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
            else {
                List<TagCollection> collections = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    TagCollection collection = new TagCollection();
                    JSONObject data = array.getJSONObject(i);
                    collection.setTitle(data.optString("city"));
                    // A nested dist array comes back from optString as its JSON text and is parsed
                    // again; an absent or empty value leaves the collection without tags. Example:
                    // {"city":"A","dist":["x","y"]} gives title A and tags x and y.
                    String dist = data.optString("dist");
                    if (!TextUtils.isEmpty(dist)) {
                        JSONArray distArray = new JSONArray(dist);
                        if (distArray != null && distArray.length() != 0) {
                            List<String> tags = new ArrayList<>();
                            for (int j = 0; j < distArray.length(); j++)
                                tags.add(distArray.optString(j));
                            collection.setTags(tags);
                        }
                    }
                    collections.add(collection);
                }

                callback.onSuccess(collections);
            }

        } catch (JSONException e) {
            callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
        }
    }
}
