package com.norleren.musicpiceteacher.api;

/**
 * 请求头名称及取值，ApiClient 的两个客户端在初始化时带上
 */
public class ApiConfig {
    public static final String CLIENT_OPTION = "X-Client";
    /**
     * Marks requests as coming from the teacher app.
     */
    public static final String CLIENT_OPTION_VALUE = "teacher";
    public static final String USER_AGENT_KEY = "X-User-Agent";
    public static final String PLATFORM_KEY = "X-Platform";
    /**
     * Asks the server to answer in JSON.
     */
    public static final String EXTRA_OPTION = "Accept";
    public static final String EXTRA_OPTION_VALUE = "application/json";
    /**
     * Header carrying the push registration id; empty until push has registered.
     */
    public static final String REGISTRATION_ID_KEY = "X-Device-Token";
    /**
     * Passed alone to the client: follow redirects.
     */
    public static final boolean CLIENT_FLAG = true;
}
