/*
 * Sends the app's HTTP requests through one shared pair of loopj clients. The asynchronous client
 * serves most calls and the synchronous one serves sendSync; both carry the same fixed headers,
 * user agent and persistent cookie store. Each request method first checks for a network
 * connection and, when there is none, reports ResultCodes.CODE_NO_NETWORK to the callback without
 * sending anything. Most methods fill :name placeholders in the URL from the parameter map and
 * wrap the caller's callback with buildCallback. That wrapper decodes the server's code/msg/data
 * envelope, gives data to onSuccess on code 0, and on an expired login signs in again with the
 * stored account before repeating the request. The two *WithHandler methods skip that wrapping and
 * pass a ResultHandler straight to the async client.
 */
package com.norleren.musicpiceteacher.api;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.network.ResultHandler;
import com.norleren.musicpiceteacher.util.CommonUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiClient {
    /**
     * Lazily created singleton, returned by getInstance.
     */
    private static ApiClient instance;
    /**
     * Built once in the constructor and sent as the user-agent header on both clients.
     */
    private String userAgent;
    private AsyncHttpClient client;
    private SyncHttpClient syncClient;
    /**
     * Created by initClient and then handed to the sync client; loopj's PersistentCookieStore
     * keeps cookies on disk, so a session survives app restarts.
     */
    private PersistentCookieStore cookieStore;

    /**
     * Private, so getInstance is the only way to obtain the client.
     */
    private ApiClient() {
        buildUserAgent(TeacherContext.getInstance());
    }

    /**
     * Creates the instance on first use and, on every call, makes sure both clients exist. Code
     * such as updateRegistrationId, which touches client and syncClient directly, therefore
     * depends on being reached through getInstance.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        instance.getClient();
        return instance;
    }

    /**
     * Builds whichever client is missing, the async one first, because initSyncClient reuses the
     * cookie store that initClient creates; only the async client is returned.
     */
    public AsyncHttpClient getClient() {
        if (client == null) {
            initClient();
        }
        if (syncClient == null) {
            initSyncClient();
        }
        return client;
    }

    /**
     * Calling this directly replaces the client and its cookie store, and the new client lacks any
     * header added later, such as the registration id, until updateRegistrationId runs again.
     */
    public void initClient() {
        client = new AsyncHttpClient(createSchemeRegistry());
        client.addHeader(ApiConfig.CLIENT_OPTION, ApiConfig.CLIENT_OPTION_VALUE);
        client.addHeader(ApiConfig.USER_AGENT_KEY, userAgent);
        client.addHeader(ApiConfig.PLATFORM_KEY, "android");
        client.setEnableRedirects(ApiConfig.CLIENT_FLAG);
        client.addHeader(ApiConfig.EXTRA_OPTION, ApiConfig.EXTRA_OPTION_VALUE);
        cookieStore = new PersistentCookieStore(TeacherContext.getInstance());
        client.setCookieStore(cookieStore);
    }

    /**
     * Must run after initClient; otherwise cookieStore is still null when it is attached below.
     */
    public void initSyncClient() {
        syncClient = new SyncHttpClient(createSchemeRegistry());
        syncClient.addHeader(ApiConfig.CLIENT_OPTION, ApiConfig.CLIENT_OPTION_VALUE);
        syncClient.addHeader(ApiConfig.USER_AGENT_KEY, userAgent);
        syncClient.addHeader(ApiConfig.PLATFORM_KEY, "android");
        syncClient.setEnableRedirects(ApiConfig.CLIENT_FLAG);
        syncClient.addHeader(ApiConfig.EXTRA_OPTION, ApiConfig.EXTRA_OPTION_VALUE);
        // one store for both clients, so a session cookie either one receives goes with the other's requests
        syncClient.setCookieStore(cookieStore);
    }

    /**
     * Registers plain http on port 80 and https on 443, using the platform's default trust store
     * (null KeyStore) and the browser-compatible hostname verifier. If any of the four security
     * exceptions occurs, the stack trace is printed and null is returned to the client
     * constructor.
     */
    private SchemeRegistry createSchemeRegistry() {
        try {
            SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            return registry;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the registration id held in TeacherContext into a header on both clients. Both
     * clients must already exist, so call this only after getInstance.
     */
    public void updateRegistrationId() {
        client.addHeader(ApiConfig.REGISTRATION_ID_KEY,
                TeacherContext.getInstance().registrationId);

        syncClient.addHeader(ApiConfig.REGISTRATION_ID_KEY,
                TeacherContext.getInstance().registrationId);
    }

    /**
     * Posts on the synchronous client, so the call blocks until the response handler has run.
     * params become the request body, no URL placeholders are filled, and the reply is always
     * parsed as the envelope.
     */
    public void sendSync(String url, RequestParams params, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        // The request type tells the expired-login retry in buildCallback which verb to repeat: 1
        // is POST, 2 GET, 3 PUT and 4 DELETE.
        int requestType = 1;
        ResponseHandlerInterface handler = buildCallback(requestType, url, params, callback, true);
        syncClient.post(url, params, handler);
    }

    private void buildUserAgent(TeacherContext context) {
        if (userAgent == null || userAgent == "") {
            String osVersion = "" + Build.VERSION.RELEASE;
            String deviceName = "" + Build.MODEL;
            String appVersionName = ";" + CommonUtils.getAppVersionName(context);
            // There is no separator between the OS version and the model: release 4.4, model Nexus
            // 5 and version 1.2 give app.example/Android4.4Nexus 5;1.2.
            userAgent = "app.example/Android" + osVersion + deviceName + appVersionName;
        }
    }

    /**
     * Sends an HTTP GET. URL placeholders are filled first, which removes their keys from the
     * caller's map, and the remaining entries go as query parameters. With shouldParse false, the
     * raw body reaches onSuccess unparsed.
     */
    public void postForm(String url, Map<String, String> params, ResponseCallback<String> callback, boolean shouldParse) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 2;
        RequestParams requestParams = null;
        if (params != null) {
            url = fillPlaceholders(url, params);
            // Checked after fillPlaceholders, so a map whose entries were all used in the URL
            // sends no parameters. For example, url /p/:id with {id: 5} becomes /p/5, the map is
            // empty, and requestParams stays null.
            if (params.size() > 0) {
                requestParams = new RequestParams(params);
            }
        }

        ResponseHandlerInterface handler = buildCallback(requestType, url, requestParams, callback, shouldParse);
        client.get(url, requestParams, handler);
    }

    /**
     * Sends a GET with the map as query parameters. No placeholders are filled, and the
     * ResultHandler sees the raw response, with no envelope parsing or login retry.
     */
    public void postWithHandler(String url, Map<String, String> params, ResultHandler resultHandler) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            resultHandler.getCallback().onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        RequestParams requestParams = null;
        if (params != null) {
            if (params.size() > 0) {
                requestParams = new RequestParams(params);
            }
        }

        // A null or empty map picks the overload that sends no parameters.
        if (requestParams == null) {
            client.get(url, resultHandler);
        } else {
            client.get(url, requestParams, resultHandler);
        }
    }

    /**
     * Same as postForm with the envelope always parsed.
     */
    public void postFormDefault(String url, Map<String, String> params, ResponseCallback<String> callback) {
        postForm(url, params, callback, true);
    }

    /**
     * Sends an HTTP POST with params as the body. The URL is used as given, and shouldParse works
     * as in postForm.
     */
    public void getJson(String url, RequestParams params, ResponseCallback<String> callback, boolean shouldParse) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 1;
        ResponseHandlerInterface handler = buildCallback(requestType, url, params, callback, shouldParse);
        client.post(url, params, handler);
    }

    /**
     * Sends an HTTP POST. Placeholders are filled from the map, and whatever entries remain become
     * the form body; the reply is always parsed.
     */
    public void getForm(String url, Map<String, String> params, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 1;
        RequestParams requestParams = null;
        if (params != null) {
            url = fillPlaceholders(url, params);
            if (params.size() > 0) {
                requestParams = new RequestParams(params);
            }
        }

        ResponseHandlerInterface handler = buildCallback(requestType, url, requestParams, callback, true);
        client.post(url, requestParams, handler);
    }

    /**
     * Sends an HTTP POST whose body is requestParams alone. The map only fills URL placeholders,
     * and any entry not used in the URL is not sent.
     */
    public void getWithParams(String url, Map<String, String> params, RequestParams requestParams, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 1;

        if (params != null) {
            url = fillPlaceholders(url, params);
        }

        ResponseHandlerInterface handler = buildCallback(requestType, url, requestParams, callback, true);
        client.post(url, requestParams, handler);
    }

    /**
     * Same contract as getWithParams, but the request goes out as a PUT, marked as type 3 for the
     * retry.
     */
    public void putWithParams(String url, Map<String, String> params, RequestParams requestParams, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 3;

        if (params != null) {
            url = fillPlaceholders(url, params);
        }

        ResponseHandlerInterface handler = buildCallback(requestType, url, requestParams, callback, true);
        client.put(url, requestParams, handler);
    }

    /**
     * Sends the whole map as a PUT body; the URL is used as given, with no placeholder filling.
     */
    public void putForm(String url, Map<String, String> params, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 3;
        RequestParams requestParams = new RequestParams(params);
        ResponseHandlerInterface handler = buildCallback(requestType, url, requestParams, callback, true);
        client.put(url, requestParams, handler);
    }

    /**
     * Sends a PUT, passing the map as parameters and the ResultHandler directly to the client, as
     * postWithHandler does for GET.
     */
    public void putWithHandler(String url, Map<String, String> params, ResultHandler resultHandler) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            resultHandler.getCallback().onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        RequestParams requestParams = null;
        if (params != null) {
            if (params.size() > 0) {
                requestParams = new RequestParams(params);
            }
        }

        if (requestParams == null) {
            client.put(url, resultHandler);
        } else {
            client.put(url, requestParams, resultHandler);
        }
    }

    /**
     * Sends a DELETE with no body. The map only fills URL placeholders, and leftovers are dropped;
     * the null params passed to buildCallback make the retry send none as well.
     */
    public void deleteForm(String url, Map<String, String> params, ResponseCallback<String> callback) {
        if (!CommonUtils.isNetworkAvailable(TeacherContext.getInstance())) {
            callback.onError(ResultCodes.CODE_NO_NETWORK, "请检测网络后重试");
            return;
        }

        int requestType = 4;

        if (params != null) {
            url = fillPlaceholders(url, params);
        }

        ResponseHandlerInterface handler = buildCallback(requestType, url, null, callback, true);
        client.delete(url, handler);
    }

    /**
     * Same as getJson with the envelope always parsed.
     */
    public void getJsonDefault(String url, RequestParams params, ResponseCallback<String> callback) {
        getJson(url, params, callback, true);
    }

    /**
     * Wraps callback in a loopj handler. type, url, params and shouldParse are captured so the
     * expired-login branch can issue the same request again with a new handler built the same way.
     * A null callback makes the handler ignore the result.
     */
    private ResponseHandlerInterface buildCallback(final int type, final String url, final RequestParams params, final ResponseCallback<String> callback, final boolean shouldParse) {
        ResponseHandlerInterface handler;
        handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            // Reached for HTTP error statuses as well as transport failures. Any body the server
            // sent is decoded with the default charset and passed as the message under
            // CODE_REQUEST_FAILED; with no body, the message is an empty string.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String responseBody;
                if (bytes != null) {
                    responseBody = new String(bytes);
                } else {
                    responseBody = "";
                }

                if (callback != null) {
                    callback.onError(ResultCodes.CODE_REQUEST_FAILED, responseBody);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseBody = new String(bytes);
                if (callback != null) {
                    // With parsing off, the body is handed over untouched even if it holds an
                    // envelope with an error code.
                    if (shouldParse) {
                        // An empty body parses to CODE_EMPTY_DATA and a non-object body to
                        // CODE_BAD_FORMAT; those codes then go through the same checks below as a
                        // code sent by the server.
                        ApiResponse apiResponse = ApiResponse.parse(responseBody);

                        if (apiResponse.code == 0) {
                            // data is the envelope's data field as text: nested JSON arrives as
                            // its JSON string, and a missing field arrives as an empty string.
                            callback.onSuccess(apiResponse.data);
                        } else if (apiResponse.code == ResultCodes.CODE_LOGIN_EXPIRED) {
                            // log in again with the stored account, then repeat the request
                            ResponseCallback<String> loggedInCallback = new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String results) {
                                    // Repeats the original request with the verb recorded in type.
                                    // The new handler is built by buildCallback, so a second
                                    // expired login signs in once more.
                                    if (type == 2) {
                                        client.get(url, params, buildCallback(type, url, params, callback, shouldParse));
                                    } else if (type == 1) {
                                        client.post(url, params, buildCallback(type, url, params, callback, shouldParse));
                                    } else if (type == 3) {
                                        client.put(url, params, buildCallback(type, url, params, callback, shouldParse));
                                    } else if (type == 1) {
                                        syncClient.post(url, params, buildCallback(type, url, params, callback, shouldParse));
                                    } else if (type == 4) {
                                        client.delete(url, buildCallback(type, url, params, callback, shouldParse));
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // A failed sign-in is reported to the caller with the login's
                                    // own code and message, and the original request is not
                                    // repeated.
                                    callback.onError(errorCode, errorMessage);
                                }

                                @Override
                                public void onFinish() {
                                    callback.onFinish();
                                }
                            };
                            // Signs in with the phone and password held on the TeacherContext
                            // account; only a successful login reaches the repeat above.
                            AuthFlow.forLogin(
                                    TeacherContext.getInstance().account.phone,
                                    TeacherContext.getInstance().account.password)
                                    .submit(loggedInCallback);
                        } else {
                            // Any other code goes to the caller together with the server's msg
                            // text.
                            callback.onError(apiResponse.code, apiResponse.message);
                        }
                    } else {
                        callback.onSuccess(responseBody);
                    }
                }
            }
        };
        return handler;
    }

    private String fillPlaceholders(String url, Map<String, String> params) {
        Pattern pattern = Pattern.compile(":[A-Za-z_]+");
        Matcher matcher = pattern.matcher(url);

        String param;
        String value;
        // The matcher scans the original string, so rewriting url inside the loop does not disturb
        // the positions it finds.
        while (matcher.find()) {
            param = matcher.group();
            value = params.remove(param.substring(1));
            url = url.replaceAll(param, value);
        }

        return url;
    }
}
