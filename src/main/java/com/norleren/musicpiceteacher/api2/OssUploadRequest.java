/*
 * Asks the server for upload credentials of a given kind, with image, video and avatar as the
 * defined kinds, and hands them back as an OssPolicy. fetchPolicy posts the type, turns an empty
 * reply into CODE_EMPTY_DATA and an unparsable one into CODE_BAD_FORMAT, and otherwise passes the
 * parsed fields on. Errors and finish are relayed unchanged.
 */
package com.norleren.musicpiceteacher.api2;

import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OssUploadRequest {

    public static final String TYPE_IMAGE = "image";

    public static final String TYPE_VIDEO = "video";

    public static final String TYPE_AVATAR = "avatar";

    private OssUploadRequest(String type, String filename) {
    }

    public static OssUploadRequest create(String type, String filename) {
        return new OssUploadRequest(type, filename);
    }

    /**
     * type is sent as given and is not checked against the TYPE_ constants.
     */
    public void fetchPolicy(String type, final ResponseCallback<OssPolicy> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        ApiClient.getInstance().postForm(ApiUrls.NEW_UPLOAD_URL, params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String t) {
                System.err.println("AAA onSuccess");

                // Null and empty replies are caught before parsing, so they get their own error
                // code rather than a JSON error.
                if (t == null || "".equals(t)) {
                    callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
                } else {
                    try {
                        OssPolicy policy = parsePolicy(t);
                        callback.onSuccess(policy);
                    } catch (JSONException e) {
                        callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        }, false);
    }

    /**
     * Through optString and optInt, missing string keys become empty strings and a missing maxSize
     * becomes 0; only input that is not a JSON object throws.
     */
    private OssPolicy parsePolicy(String source) throws JSONException {
        OssPolicy policy = new OssPolicy();
        JSONObject jo = new JSONObject(source);
        policy.key = jo.optString("key");
        policy.accessKeyId = jo.optString("OSSAccessKeyId");
        policy.policy = jo.optString("policy");
        policy.signature = jo.optString("signature");
        policy.url = jo.optString("url");
        policy.maxSize = jo.optInt("maxSize");
        return policy;
    }

    /**
     * Holder for the parsed policy: accessKeyId comes from the reply's OSSAccessKeyId key, and the
     * other fields come from keys of the same name.
     */
    public static class OssPolicy {

        public String key;

        public String accessKeyId;

        public String policy;

        public String signature;

        public String url;

        public int maxSize;
    }
}
