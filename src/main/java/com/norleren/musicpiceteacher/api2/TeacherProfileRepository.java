/*
 * Sends a teacher's profile edits to the server. Any images are uploaded through OssUtils first,
 * then form fields are posted to USER_PROFILE_URL with the teacher's id supplied as user_id.
 * uploadAndSubmitProfile and uploadCertificates upload several files one after another through a
 * single SaveCallback that relaunches itself. Both share the instance fields uploadIndex and
 * uploadListener, so one instance should run one such chain at a time. After the server accepts a
 * change, most methods copy it into the profile cached by TeacherContext, and loadClasses can
 * refresh that cache's class list. Most methods check the caller's callback for null before each
 * use.
 */
package com.norleren.musicpiceteacher.api2;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.util.OssUtils;
import com.norleren.musicpiceteacher.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TeacherProfileRepository {

    /**
     * Position in the current upload chain, indexing sources, types and urls together; it is reset
     * to 0 when a chain starts and reaches the source count once the last file has uploaded.
     */
    private int uploadIndex;
    /**
     * Kept in a field so the listener can start the next upload with itself from inside the
     * Runnable in its own onSuccess, where an anonymous class has no name to refer to itself by.
     */
    private SaveCallback uploadListener;

    public TeacherProfileRepository() {

    }

    /**
     * Uploads the avatar, ID card image and certificate in that order, then submits their URLs
     * with every other profile field in one request. profile.classes must be non-null and
     * profile.experiences needs at least one entry. A failed upload ends the chain with onError
     * only, so the caller's onFinish is reached only when the final request runs.
     */
    public void uploadAndSubmitProfile(Activity activity, TeacherInfo profile, ResponseCallback<String> callback) {

        // Must restart at 0: a finished chain leaves the counter at 3, which would index past the
        // arrays on the first upload.
        uploadIndex = 0;
        // urls, sources and types are parallel: slot 0 is the avatar, 1 the ID card and 2 the
        // certificate, and the submit step reads urls by these same slots.
        final String[] urls = new String[3];
        final String[] sources = new String[]{profile.headImg, profile.idCard, profile.certificate};
        final String[] types = new String[]{"avatar", "image", "image"};

        uploadListener = new SaveCallback() {
            @Override
            public void onProgress(String filePath, int current, int total) {

            }

            @Override
            public void onFailure(String filePath, OSSException error) {

                // The error reaches the caller on the UI thread. A filePath beginning with the
                // _jdzw_ marker carries the message itself, so _jdzw_abc yields abc; any other
                // value, including null, yields the fixed upload-failure text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (filePath != null && filePath.startsWith("_jdzw_")) {
                                callback.onError(ResultCodes.CODE_UPLOAD_FAILED, filePath.substring("_jdzw_".length()));
                            } else {
                                callback.onError(ResultCodes.CODE_UPLOAD_FAILED, "上传审核资料失败，请稍后再试");
                            }
                        }
                    }
                });

            }

            @Override
            public void onSuccess(String filePath) {
                // When the listener reports no path, the source string is used unchanged as this
                // slot's URL.
                if (filePath == null) {
                    urls[uploadIndex] = sources[uploadIndex];
                } else {
                    // Otherwise the stored path is joined to the access URL: a path of dir/a.jpg
                    // becomes accessUrl followed by /dir/a.jpg.
                    urls[uploadIndex] = OssUtils.accessUrl + "/" + filePath;
                }

                // Advanced before the Runnable is posted, so run() already sees the next slot;
                // after the third success it equals 3 and the submit branch runs.
                uploadIndex++;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the next upload with the same listener, so each file begins only
                        // after the previous one succeeded.
                        if (uploadIndex < sources.length) {
                            OssUtils.uploadImage(sources[uploadIndex], types[uploadIndex], uploadListener);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            // user_id matches the :user_id token in USER_PROFILE_URL; the form
                            // fields travel separately in requestParams.
                            params.put("user_id", TeacherContext.getInstance().account.userId);

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("gender", profile.gender);
                            requestParams.put("address", profile.address);
                            requestParams.put("real_name", profile.realName);
                            requestParams.put("is_listening", profile.isListening);
                            if (profile.areaRanges != null) {
                                // Each range with at least one district adds indexed city, is_all
                                // and dist keys, such as area_range[0][city]. A range without
                                // districts instead puts area_range with the value empty, and its
                                // index is left out of the keys.
                                for (int i = 0; i < profile.areaRanges.size(); i++) {
                                    if(profile.areaRanges.get(i).districts != null && profile.areaRanges.get(i).districts.size() > 0){
                                        requestParams.put("area_range[" + i + "][city]", profile.areaRanges.get(i).cityName);
                                        requestParams.put("area_range[" + i + "][is_all]", profile.areaRanges.get(i).isAll);
                                        requestParams.put("area_range[" + i + "][dist]", profile.areaRanges.get(i).districts.toArray(new String[0]));
                                    }else{
                                        requestParams.put("area_range","empty");
                                    }
                                }
                            }

                            // Location is sent as a nested map whose lon and lat values are the
                            // coordinates converted to text.
                            Map<String,String> mapLocation = new HashMap<>();
                            mapLocation.put("lon",String.valueOf(profile.longitude));
                            mapLocation.put("lat",String.valueOf(profile.latitude));
                            requestParams.put("location",mapLocation);

                            // head_img, id_card and certificate take the URLs produced by the
                            // chain, not the local sources held in profile.
                            requestParams.put("head_img", urls[0]);
                            requestParams.put("graduated", profile.graduated);
                            requestParams.put("profession", profile.profession);
                            requestParams.put("summary", profile.summary);
                            requestParams.put("learn_desc", profile.learnDesc );
                            requestParams.put("show_desc", profile.showDesc );
                            requestParams.put("feature_desc", profile.featureDesc );
                            requestParams.put("case_desc", profile.caseDesc );

                            int classCount = profile.classes.size();
                            // For each class, one name and price pair is sent per entry of
                            // teachTypes, so prices needs at least as many entries, and subjectIds
                            // needs at least two. Types {x, y} in class 0 yield name and price
                            // keys under classes[0][type][0] and classes[0][type][1].
                            for (int i = 0; i < classCount; i++) {
                                ClassItem ci = profile.classes.get(i);

                                int typeCount = ci.teachTypes.length;
                                for (int t = 0; t < typeCount; t++) {
                                    requestParams.put("classes[" + i + "][type][" + t + "][name]", ci.teachTypes[t]);
                                    requestParams.put("classes[" + i + "][type][" + t + "][price]", ci.prices[t]);
                                }
                                requestParams.put("classes[" + i + "][subject][0]", ci.subjectIds[0]);
                                requestParams.put("classes[" + i + "][subject][1]", ci.subjectIds[1]);
                                requestParams.put("classes[" + i + "][name]", ci.className);
                            }
                            // Only the first experience is sent; later entries are dropped and an
                            // empty list throws.
                            requestParams.put("experiences[0][grade]", profile.experiences.get(0).grade);
                            requestParams.put("experiences[0][school]", profile.experiences.get(0).school);
                            requestParams.put("experiences[0][profession]", profile.experiences.get(0).profession);
                            requestParams.put("experiences[0][start_year]", profile.experiences.get(0).startYear);

                            String[] teachers = profile.experiences.get(0).teachers;
                            for (int i = 0, teacherCount = teachers.length; i < teacherCount; i++) {
                                requestParams.put("experiences[0][teachers][" + i + "]", teachers[i]);
                            }
                            requestParams.put("id_card", urls[1]);
                            requestParams.put("certificate", urls[2]);

                            requestParams.put("id_no", profile.idNo);
                            // Concatenating with the empty string turns the number into text, so 5
                            // is sent as "5".
                            requestParams.put("teach_ages", profile.teachAges + "");
                            ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    // The local cache and the pending verify status change only
                                    // after the server has accepted the submission.
                                    TeacherContext.getInstance().saveTeacherProfile(profile);
                                    UserPrefs.getInstance().setVerifyStatus(UserPrefs.STATUS_PENDING);
                                    if (callback != null) {
                                        callback.onSuccess("已提交审核资料");
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    if (callback != null) {
                                        // message must be non-null here. A message starting with
                                        // _jdzw_ is passed on without that prefix; anything else
                                        // becomes the fixed certificate-upload failure text.
                                        if (message.startsWith("_jdzw_")) {
                                            callback.onError(code, message.substring("_jdzw_".length()));
                                        } else {
                                            callback.onError(code, "证件上传失败，请稍后再试");
                                        }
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
                    }
                });
            }
        };

        // Starts the chain at slot 0, the avatar; every later upload is launched from onSuccess.
        OssUtils.uploadImage(sources[uploadIndex], types[uploadIndex], uploadListener);

    }

    /**
     * Sends teaching years, graduation school, profession and the first experience, then caches
     * the whole profile object on success. profile.experiences needs an entry with a non-null
     * teachers array. The caller's onFinish is not invoked.
     */
    public void updateTeacherBasics(TeacherInfo profile, ResponseCallback<String> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);

        RequestParams requestParams = new RequestParams();
        requestParams.put("teach_ages", profile.teachAges + "");
        requestParams.put("graduated", profile.graduated);
        requestParams.put("profession", profile.profession);

        requestParams.put("experiences[0][grade]", profile.experiences.get(0).grade);
        requestParams.put("experiences[0][school]", profile.experiences.get(0).school);
        requestParams.put("experiences[0][profession]", profile.experiences.get(0).profession);
        requestParams.put("experiences[0][start_year]", profile.experiences.get(0).startYear);

        String[] teachers = profile.experiences.get(0).teachers;
        for (int i = 0, teacherCount = teachers.length; i < teacherCount; i ++) {
            requestParams.put("experiences[0][teachers][" + i + "]", teachers[i]);
        }

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                TeacherContext.getInstance().saveTeacherProfile(profile);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Sends only case_desc. After the server accepts it, the same field is set in the cached
     * TeacherContext profile, which must therefore already exist. The caller's onFinish is not
     * invoked.
     */
    public void setCaseDesc(final String caseDesc, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("case_desc", caseDesc );

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                TeacherContext.getInstance().getTeacherProfile().caseDesc = caseDesc;
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same request-then-cache pattern as setCaseDesc, for feature_desc alone.
     */
    public void setFeatureDesc(final String featureDesc, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("feature_desc", featureDesc );

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                TeacherContext.getInstance().getTeacherProfile().featureDesc = featureDesc;
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same pattern as setCaseDesc, for show_desc alone.
     */
    public void setShowDesc(final String showDesc, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("show_desc", showDesc );

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                TeacherContext.getInstance().getTeacherProfile().showDesc = showDesc;
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same pattern as setCaseDesc, for learn_desc alone.
     */
    public void setLearnDesc(final String learnDesc, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("learn_desc", learnDesc );

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                TeacherContext.getInstance().getTeacherProfile().learnDesc = learnDesc;
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Uploads the ID card and then the certificate, and submits their two URLs. types and the
     * submit step use only slots 0 and 1, so sources must hold exactly two entries or an index
     * error follows. The caller's onFinish is not invoked.
     */
    public void uploadCertificates(Activity activity, String[] sources, ResponseCallback<String> callback) {

        uploadIndex = 0;
        final String[] urls = new String[sources.length];

        final String[] types = new String[]{"image", "image"};

        uploadListener = new SaveCallback() {
            @Override
            public void onProgress(String filePath, int current, int total) {

            }

            // A failure is reported, and the chain stops here.
            @Override
            public void onFailure(String filePath, OSSException error) {
                reportUploadFailure(activity, filePath, callback);
            }

            @Override
            public void onSuccess(String filePath) {
                // Same slot handling as in uploadAndSubmitProfile: a null path keeps the source
                // string, otherwise the access URL is prefixed.
                if (filePath == null) {
                    urls[uploadIndex] = sources[uploadIndex];
                } else {
                    urls[uploadIndex] = OssUtils.accessUrl + "/" + filePath;
                }

                uploadIndex++;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With two sources, the first success launches the certificate upload and
                        // the second sends the request.
                        if (uploadIndex < sources.length) {
                            OssUtils.uploadImage(sources[uploadIndex], types[uploadIndex], uploadListener);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", TeacherContext.getInstance().account.userId);

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("id_card", urls[0]);
                            requestParams.put("certificate", urls[1]);

                            ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    // The cached profile gets the new URLs only after the server
                                    // has accepted them.
                                    TeacherContext.getInstance().getTeacherProfile().idCard = urls[0];
                                    TeacherContext.getInstance().getTeacherProfile().certificate = urls[1];
                                    if (callback != null) {
                                        callback.onSuccess(s);
                                    }

                                }

                                @Override
                                public void onError(int code, String message) {
                                    if (callback != null) {
                                        callback.onError(code, message);
                                    }

                                }

                                @Override
                                public void onFinish() {

                                }
                            });

                        }

                    }
                });

            }
        };

        OssUtils.uploadImage(sources[uploadIndex], types[uploadIndex], uploadListener);
    }

    /**
     * Uploads only the avatar, then sends the basic fields in one request: gender, address, name,
     * listening flag, area ranges, location, avatar URL, ID number and summary. The whole profile
     * is cached on success; the caller's onFinish is not invoked.
     */
    public void uploadAvatarAndProfile(final Activity activity, TeacherInfo profile, final ResponseCallback<String> callback) {

        // This local listener shadows the field. A single upload needs no chain, so neither
        // uploadIndex nor the field is touched.
        SaveCallback uploadListener = new SaveCallback() {
            @Override
            public void onProgress(String s, int i, int i1) {

            }
            @Override
            public void onFailure(String s, OSSException uploadError) {
                reportUploadFailure(activity, s, callback);
            }

            @Override
            public void onSuccess(final String s) {


                activity.runOnUiThread(new Runnable() {
                @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", TeacherContext.getInstance().account.userId);
                         RequestParams requestParams;
                        requestParams = new RequestParams();
                        requestParams.put("gender", profile.gender);
                        requestParams.put("address", profile.address);
                        requestParams.put("real_name", profile.realName);
                        requestParams.put("is_listening", profile.isListening);
                        if (profile.areaRanges != null) {
                            for (int i = 0; i < profile.areaRanges.size(); i++) {
                                if(profile.areaRanges.get(i).districts != null && profile.areaRanges.get(i).districts.size() > 0){
                                    requestParams.put("area_range[" + i + "][city]", profile.areaRanges.get(i).cityName);
                                    requestParams.put("area_range[" + i + "][is_all]", profile.areaRanges.get(i).isAll);
                                    requestParams.put("area_range[" + i + "][dist]", profile.areaRanges.get(i).districts.toArray(new String[0]));
                                }else{
                                    requestParams.put("area_range","empty");
                                }
                            }
                        }

                        Map<String,String> mapLocation = new HashMap<>();
                        mapLocation.put("lon",String.valueOf(profile.longitude));
                        mapLocation.put("lat",String.valueOf(profile.latitude));
                        requestParams.put("location",mapLocation);
                        // When the upload reports no path, head_img is left out of the request
                        // rather than falling back to the source, unlike the chained uploads.
                        if(s != null){
                            Log.e("TAG", "run: "+s );
                            String photoUrl = OssUtils.accessUrl + "/" + s;
                            Log.e("TAG", "run: "+photoUrl );
                            requestParams.put("head_img", photoUrl);
                        }
                        requestParams.put("id_no", profile.idNo);
                        requestParams.put("summary", profile.summary);

                        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(String json) {
                                TeacherContext.getInstance().saveTeacherProfile(profile);
                                if (callback != null) {
                                    callback.onSuccess(json);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (callback != null) {
                                    callback.onError(code, message);
                                }
                            }
                        });

                    }
                });


            }
        };

        // profile.headImg is the file uploaded; the profile request is built only in onSuccess.
        OssUtils.uploadImage(profile.headImg, "avatar", uploadListener);


    }

    /**
     * Sends the full class list with the same per-class key layout as uploadAndSubmitProfile, plus
     * each class's classId. prices must cover teachTypes and subjectIds needs two entries.
     */
    public void updateClasses(ArrayList<ClassItem> classes, ResponseCallback<String> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);

        RequestParams requestParams = new RequestParams();
        int classCount = classes.size();
        if (classCount > 0) {
            for (int i = 0; i < classCount; i++) {
                ClassItem ci = classes.get(i);

                int typeCount = ci.teachTypes.length;
                for (int t = 0; t < typeCount; t++) {
                    requestParams.put("classes[" + i + "][type][" + t + "][name]", ci.teachTypes[t]);
                    requestParams.put("classes[" + i + "][type][" + t + "][price]", ci.prices[t]);
                }
                requestParams.put("classes[" + i + "][subject][0]", ci.subjectIds[0]);
                requestParams.put("classes[" + i + "][subject][1]", ci.subjectIds[1]);
                requestParams.put("classes[" + i + "][name]", ci.className);
                requestParams.put("classes[" + i + "][id]", ci.classId);
            }
        } else {
            // An empty list is sent as the value empty under classes, so the request still carries
            // a classes key.
            requestParams.put("classes", "empty");
        }

        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Refreshes the cached class list from the server in caching mode before reporting
                // success; that refresh is not awaited.
                loadClasses(null);
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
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
     * Sends the photo URLs as an array under photos. A null or empty list becomes the value empty,
     * so a photos key is still present.
     */
    public void updatePhotos(ArrayList<String> photos, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);

        RequestParams requestParams = new RequestParams();
        if (photos == null || photos.size() == 0) {
            requestParams.put("photos", "empty");
        } else {
            requestParams.put("photos", photos.toArray(new String[0]));
        }

        // The caller's callback goes straight to ApiClient, and no cached profile field is
        // updated.
        ApiClient.getInstance().getWithParams(ApiUrls.USER_PROFILE_URL, params, requestParams, callback);
    }

    /**
     * With a callback, parses the class list and hands it over. With null, it parses the list into
     * the cached profile instead and reports nothing.
     */
    public void loadClasses(final ResponseCallback<ArrayList<ClassItem>> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", TeacherContext.getInstance().account.userId);

        ApiClient.getInstance().postFormDefault(ApiUrls.USER_CLASSES_URL, params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (callback != null) {
                    if (json != null) {
                        try {
                            ArrayList<ClassItem> classes = ClassItem.parseList(json);
                            callback.onSuccess(classes);
                        } catch (JSONException e) {
                            // The error texts here match ResultCodes.MESSAGE_BAD_FORMAT and
                            // MESSAGE_EMPTY_DATA for the codes used.
                            callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                        }
                    } else {
                        callback.onError(ResultCodes.CODE_EMPTY_DATA, "获取数据为空，请重试");
                    }
                } else {
                    // 缓存到用户信息中
                    try {
                        ArrayList<ClassItem> classes = ClassItem.parseList(json);
                        // A null or empty parsed list leaves the cached classes as they were, and
                        // a JSON error is ignored.
                        if (classes != null && classes.size() > 0) {
                            // An existing list is cleared and refilled in place, so other holders
                            // of that list object see the new classes; otherwise a new list is
                            // created.
                            if (TeacherContext.getInstance().getTeacherProfile().classes != null) {
                                TeacherContext.getInstance().getTeacherProfile().classes.clear();
                                TeacherContext.getInstance().getTeacherProfile().classes.addAll(classes);
                            } else {
                                TeacherContext.getInstance().getTeacherProfile().classes = new ArrayList<>();
                                TeacherContext.getInstance().getTeacherProfile().classes.addAll(classes);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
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

    /** Reports a failed upload on the UI thread, as uploadAndSubmitProfile does. */
    private static void reportUploadFailure(Activity activity, final String filePath, final ResponseCallback<String> callback) {
        // A filePath starting with _jdzw_ is shown without that prefix, so _jdzw_abc gives abc;
        // other values, including null, give the fixed failure text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (filePath != null && filePath.startsWith("_jdzw_")) {
                        callback.onError(ResultCodes.CODE_UPLOAD_FAILED, filePath.substring("_jdzw_".length()));
                    } else {
                        callback.onError(ResultCodes.CODE_UPLOAD_FAILED, "上传审核资料失败，请稍后再试");
                    }
                }
            }
        });
    }
}
