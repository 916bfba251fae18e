/*
 * Wraps the class-package endpoints for listing, creating, updating and deleting packages, each
 * tied to the signed-in user's id from TeacherContext. Each method puts user_id, and
 * class_package_id where needed, into a map that ApiClient uses to fill URL placeholders. Create
 * and update also build form bodies, and each method adapts the String result to what its caller
 * expects. The first three methods forward results only when callback is non-null;
 * deleteClassPackage hands the caller's callback to ApiClient unchanged.
 */
package com.norleren.musicpiceteacher.api2;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.ClassPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherApi {
    public TeacherApi() {
    }

    /**
     * Sends a GET through postFormDefault. user_id fills a :user_id placeholder if the URL has
     * one; otherwise it goes as a query parameter.
     */
    public void getClassPackages(final ResponseCallback<ArrayList<ClassPackage>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        ApiClient.getInstance().postFormDefault(ApiUrls.CLASS_PACKAGE_URL, params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String results) {
                if (callback != null) {
                    // An envelope whose data is missing gives an empty string here, which is
                    // reported as CODE_EMPTY_DATA with an empty message.
                    if (results == null || results.length() == 0) {
                        callback.onError(ResultCodes.CODE_EMPTY_DATA, "");
                    } else {
                        try {
                            ArrayList<ClassPackage> classes = ClassPackage.parseList(results);

                            callback.onSuccess(classes);
                        } catch (JSONException e2) {
                            callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Sends a POST through getWithParams. The map only fills URL placeholders, so user_id is sent
     * only if the URL contains :user_id. The body carries name, quantity, discount and, if given,
     * class_ids, and the new package's id goes to onSuccess.
     */
    public void createClassPackage(String name, int sectionCount, float discount, String classIds, final ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", TeacherContext.getInstance().account.userId);

        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        requestParams.put("quantity", sectionCount);
        // The discount is sent as a whole number ten times larger, truncated toward zero: 8.5
        // becomes 85 and 8.56 becomes 85.
        discount *= 10;
        requestParams.put("discount", (int) discount);

        // A comma list such as 3,5,9 is sent as the array [3, 5, 9]; a null or empty string leaves
        // class_ids out.
        if (!TextUtils.isEmpty(classIds)) {
            String[] classIdsArray = classIds.split(",");
            if (classIdsArray != null && classIdsArray.length > 0) {
                requestParams.put("class_ids", classIdsArray);
            }
        }

        ApiClient.getInstance().getWithParams(ApiUrls.CLASS_PACKAGE_URL, params, requestParams,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String results) {
                        try {
                            JSONObject resultJson = new JSONObject(results);

                            if (callback != null) {
                                // optString gives an empty string when the data object has no id
                                // field.
                                callback.onSuccess(resultJson.optString("id"));
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }
        );
    }

    /**
     * Sends a PUT through putWithParams to the single-package URL. user_id and class_package_id
     * only fill URL placeholders, and the body is built as in createClassPackage. The raw data
     * text is passed on unparsed.
     */
    public void updateClassPackage(String classPackageId, String name, int sectionCount, float discount, String classIds, final ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        params.put("class_package_id", classPackageId);

        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        requestParams.put("quantity", sectionCount);
        discount *= 10;
        requestParams.put("discount", (int) discount);

        if (!TextUtils.isEmpty(classIds)) {
            String[] classIdsArray = classIds.split(",");
            if (classIdsArray != null && classIdsArray.length > 0) {
                requestParams.put("class_ids", classIdsArray);
            }
        }

        ApiClient.getInstance().putWithParams(ApiUrls.CLASS_PACKAGE_ITEM_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String results) {
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Sends a DELETE with no body. Both ids can only reach the server through URL placeholders,
     * and the reply is parsed by ApiClient straight into the caller's callback.
     */
    public void deleteClassPackage(String classPackageId, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        params.put("class_package_id", classPackageId);

        ApiClient.getInstance().deleteForm(ApiUrls.CLASS_PACKAGE_ITEM_URL, params, callback);
    }
}
