/*
 * Loads the signed-in teacher's details by posting the cached account's user id to the user detail
 * endpoint, then parses the reply into a TeacherInfo and saves it in TeacherContext before
 * reporting success.
 */
package com.norleren.musicpiceteacher.api2;

import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.TeacherInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginRequest {

    /**
     * callback may be null, and every relay checks for that. TeacherContext's account must already
     * be set, because its userId is read while the request is built.
     */
    public void login(final ResponseCallback<String> callback){
        ResponseCallback<String> listener = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    TeacherInfo info = TeacherInfo.parse(json);
                    TeacherContext.getInstance().saveTeacherProfile(info);
                    if (callback != null) {
                        callback.onSuccess("登陆成功");
                    }
                } catch (JSONException e1) {
                    // A reply that does not parse is reported as CODE_BAD_FORMAT, and no profile
                    // is saved.
                    if (callback != null) {
                        callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        ApiClient.getInstance().postFormDefault(ApiUrls.USER_DETAIL_URL, params, listener);
    }
}
