package com.norleren.musicpiceteacher.api2;

/**
 * Numeric result codes with their user-facing messages.
 */
public class ResultCodes {

    public static final int CODE_NO_NETWORK = 1;
    public static final String MESSAGE_NO_NETWORK = "请检测网络后重试";

    public static final int CODE_EMPTY_DATA = 2;
    public static final String MESSAGE_EMPTY_DATA = "获取数据为空，请重试";

    public static final int CODE_BAD_FORMAT = 3;
    public static final String MESSAGE_BAD_FORMAT = "未知的数据结构";

    public static final int CODE_REQUEST_FAILED = 4;

    public static final int CODE_UPLOAD_FAILED = 5;

    public static final int CODE_EMPTY_RESOURCE = 6;
    public static final String MESSAGE_EMPTY_RESOURCE = "资源为空";

    public static final int CODE_EMPTY_RESOURCE_URL = 7;
    public static final String MESSAGE_EMPTY_RESOURCE_URL = "资源地址为空";

    public static final int CODE_RESOURCE_TOO_BIG = 8;
    public static final String MESSAGE_RESOURCE_TOO_BIG = "资源太大";

    /**
     * The server's code for an expired login; ApiClient then logs in again and repeats the request.
     */
    public static final int CODE_LOGIN_EXPIRED = 5024;

    /** 未知错误 */
    public static final int CODE_UNKNOWN_ERROR = 10;
    public static final String MESSAGE_UNKNOWN_ERROR = "未知错误";
}
