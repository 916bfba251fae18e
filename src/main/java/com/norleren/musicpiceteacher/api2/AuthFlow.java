/*
 * Drives the phone-based account flows against the ApiClient: login, requesting an SMS code,
 * code-checked registration and password reset. Each outcome is reported through a
 * ResponseCallback. A factory method fills the fields and the starting mode, then submit()
 * validates them locally and picks the endpoint and parameters from that mode. Registration runs
 * as two requests on the same object: a code check, then a resubmit in register mode. A successful
 * login or registration stores the phone, password and returned user id as TeacherContext's
 * account, and a reset updates that cached account.
 */
package com.norleren.musicpiceteacher.api2;

import android.text.TextUtils;

import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.TextFields;
import com.norleren.musicpiceteacher.security.Crypto;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.loopj.android.http.PersistentCookieStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthFlow {

    public static final int MODE_LOGIN = 1;

    public static final int MODE_REGISTER = 2;

    public static final int MODE_SEND_CODE = 3;

    public static final int MODE_VERIFY_CODE = 4;

    public static final int MODE_RESET_PASSWORD = 5;

    /**
     * Chooses both the validation rules and the endpoint; submit's success handler changes it from
     * MODE_VERIFY_CODE to MODE_REGISTER, so after a code check the object stays in register mode.
     */
    public int mode;

    public String phone;

    public String password;

    public String confirmPassword;

    public String code;

    /**
     * Holds the message for the first rule validate() found broken; submit passes it on to
     * onError.
     */
    private String errorMessage;

    private AuthFlow() {
    }

    public static AuthFlow forSendCode(String phone) {
        AuthFlow flow = new AuthFlow();
        flow.phone = phone;
        flow.mode = MODE_SEND_CODE;
        return flow;
    }

    public static AuthFlow forLogin(String phone, String password) {
        AuthFlow flow = new AuthFlow();
        flow.phone = phone;
        flow.password = password;
        flow.mode = MODE_LOGIN;
        return flow;
    }

    /**
     * Starts in MODE_VERIFY_CODE, not MODE_REGISTER: the code is checked first, and the
     * registration request is sent only from the check's success handler.
     */
    public static AuthFlow forRegister(String phone, String password, String confirmPassword, String code) {
        AuthFlow flow = new AuthFlow();
        flow.phone = phone;
        flow.password = password;
        flow.confirmPassword = confirmPassword;
        flow.code = code;
        flow.mode = MODE_VERIFY_CODE;
        return flow;
    }

    public static AuthFlow forResetPassword(String phone, String password, String confirmPassword, String code) {
        AuthFlow flow = new AuthFlow();
        flow.phone = phone;
        flow.password = password;
        flow.confirmPassword = confirmPassword;
        flow.code = code;
        flow.mode = MODE_RESET_PASSWORD;
        return flow;
    }

    /**
     * When validation fails, this reports error code 5 at once and makes no network call;
     * otherwise one request goes out, plus a second one after a successful code check.
     */
    public void submit(final ResponseCallback<String> callback) {

        if (!validate()) {
            callback.onError(5, errorMessage);
            return;
        }

        // Snapshot of the mode at submit time; onFinish compares it with the field to tell whether
        // the handler moved on to a nested registration.
        final int submitted = mode;
        ResponseCallback<String> requestCallback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Only the login and registration replies are parsed for a user id; the other
                // modes just report a message.
                if (mode == MODE_LOGIN) {
                    saveUser(s);
                    callback.onSuccess("登陆成功");
                } else if (mode == MODE_REGISTER) {
                    saveUser(s);
                    callback.onSuccess("注册成功");
                } else if (mode == MODE_SEND_CODE) {
                    callback.onSuccess("验证码已发送");
                } else if (mode == MODE_VERIFY_CODE) {
                    // code accepted, continue with the actual registration
                    mode = MODE_REGISTER;
                    // Re-enters submit with the caller's own callback; validation passes again
                    // because register mode checks the same fields as verify mode, and the nested
                    // request's onFinish is the one that finishes the caller.
                    submit(callback);
                } else if (mode == MODE_RESET_PASSWORD) {
                    callback.onSuccess("密码重置成功");
                    // Runs after the caller's onSuccess returns, so the cached account changes
                    // only after success has been reported.
                    updateCachedUser();
                }
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onFinish() {
                // a checked code has gone on to the registration, whose own request finishes
                if (mode == submitted) {
                    callback.onFinish();
                }
            }
        };

        String url = null;
        ApiClient client = ApiClient.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        params.put("phone", phone);

        if (mode == MODE_LOGIN) {
            params.put("password", password);
            url = ApiUrls.LOGIN_URL;
        } else if (mode == MODE_REGISTER) {
            params.put("password", password);
            params.put("role", "teacher");
            url = ApiUrls.USERS_URL;
        } else if (mode == MODE_SEND_CODE) {
            url = ApiUrls.SEND_SMS_URL;
            params.put("token", Crypto.encrypt(phone + "<SMS_TOKEN_SALT>"));
        } else if (mode == MODE_VERIFY_CODE) {
            params.put("code", code);
            url = ApiUrls.CHECK_SMS_URL;
        } else if (mode == MODE_RESET_PASSWORD) {
            params.put("password", password);
            params.put("code", code);
            // Password reset is the only mode sent with putForm, so it returns here instead of
            // reaching the shared getForm call.
            client.putForm(ApiUrls.RESET_PASSWORD_URL, params, requestCallback);
            return;
        }
        // url is null only if mode matches none of the five constants, and validate() returns
        // false for such a mode before this point.
        client.getForm(url, params, requestCallback);
    }

    /**
     * Pairs the submitted phone and password with the reply's user_id; optString gives an empty id
     * when the key is absent, while unparsable JSON is only printed and leaves the cached account
     * unchanged.
     */
    private void saveUser(String json) {
        try {
            TextFields fields = new TextFields();
            fields.password = password;
            fields.phone = phone;
            fields.userId = new JSONObject(json).optString("user_id");
            TeacherContext.getInstance().setAccount(fields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the cached account object itself, or on a new one if none is set.
     */
    private void updateCachedUser() {
        TextFields fields = TeacherContext.getInstance().account;
        if (fields == null) {
            fields = new TextFields();
        }
        // An account without a password takes only the phone. One with a password gets the new
        // password only when its phone equals this flow's phone: a cached phone A with a reset for
        // phone B keeps the old password.
        if (fields.password == null) {
            fields.phone = phone;
        } else if (phone != null && phone.equals(fields.phone)) {
            fields.password = password;
        }
        TeacherContext.getInstance().setAccount(fields);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. SMS requests need only a valid
     * phone, login adds the password rules, and the three code modes also need a valid code and a
     * matching confirmation. For example, password "abc12" passes the empty check but fails the
     * length check, since 5 < 6.
     */
    private boolean validate() {
        if (phone == null || phone.length() == 0) {
            errorMessage = "请填写手机号";
        } else if (!CommonUtils.isMobileNumber(phone)) {
            errorMessage = "请检查手机号码";
        } else if (mode == MODE_SEND_CODE) {
            return true;
        } else if (password == null || password.length() == 0) {
            errorMessage = "请填写密码";
        } else if (password.length() < 6) {
            errorMessage = "密码长度不小于6位";
        } else if (!CommonUtils.isValidPassword(password)) {
            errorMessage = "密码格式错误";
        } else if (mode == MODE_REGISTER || mode == MODE_VERIFY_CODE || mode == MODE_RESET_PASSWORD) {
            if (!CommonUtils.isVerifyCode(code)) {
                errorMessage = "不合法的验证码";
            } else if (!password.equals(confirmPassword)) {
                errorMessage = "两次输入密码不同";
            } else {
                return true;
            }
        } else if (mode == MODE_LOGIN) {
            return true;
        }
        return false;
    }

    private String buildCookieHeader() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(TeacherContext.getInstance());
        List<Cookie> cookies = cookieStore.getCookies();
        StringBuffer cookieSources = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String name = cookie.getName();
            String value = cookie.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                cookieSources.append(name + "=");

                cookieSources.append(value + ";");
            }
        }
        return cookieSources.toString();
    }
}
