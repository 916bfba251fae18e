package com.norleren.musicpiceteacher.api2;

/**
 * Numeric result codes with their user-facing messages. MESSAGE_n numbering does not match CODE_n,
 * e.g. MESSAGE_4 pairs with CODE_6.
 */
public class ResultCodes {

    public static final int CODE_1 = 1;
    public static final String MESSAGE_1 = "请检测网络后重试";

    public static final int CODE_2 = 2;
    public static final String MESSAGE_2 = "获取数据为空，请重试";

    public static final int CODE_3 = 3;
    public static final String MESSAGE_3 = "未知的数据结构";

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;
    public static final String MESSAGE_4 = "资源为空";

    public static final int CODE_7 = 7;
    public static final String MESSAGE_5 = "资源地址为空";

    public static final int CODE_8 = 8;
    public static final String MESSAGE_6 = "资源太大";

    /**
     * Unlike its neighbours, this code's value does not follow its sequence number.
     */
    public static final int CODE_9 = 5024;

    /** 未知错误 */
    public static final int CODE_10 = 10;
    public static final String MESSAGE_7 = "未知错误";
}
