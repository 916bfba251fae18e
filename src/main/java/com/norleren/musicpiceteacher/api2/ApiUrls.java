/*
 * Holds the server endpoint addresses the app calls. Each address is a path appended to one base
 * address, which is fixed when the class initialises. Paths come in three shapes: fixed; with %s
 * placeholders filled by String.format arguments; and with :user_id-style tokens, which
 * TeacherProfileRepository pairs with a map keyed user_id.
 */
package com.norleren.musicpiceteacher.api2;

/**
 * Has only static fields, computed in declaration order during class initialisation, so baseUrl
 * has to stay declared above every constant that concatenates it.
 */
public class ApiUrls {

    private static final boolean IS_DEBUG = false;

    private static final String PRODUCTION_BASE_URL = "https://api.lessonhub.example";

    private static final String TEST_BASE_URL = "http://api.test.lessonhub.example";

    private static final String LOCAL_BASE_URL = "http://192.168.1.131:9000";

    private static final String API_VERSION_PATH = "/common/v2";

    /**
     * Endpoints point at production unless the system property api.baseUrl names another base
     * (e.g. a local server). It is read once: the constants below copy its value when the class loads.
     */
    private static String baseUrl = System.getProperty("api.baseUrl", PRODUCTION_BASE_URL);

    /**
     * Resolves to the same address as CITIES_V2_URL.
     */
    public static final String CITIES_URL = baseUrl + "/common/v2/cities";

    public static final String SCHOOLS_URL = baseUrl + "/common/schools";
    public static final String SUBJECTS_URL = baseUrl + "/common/subjects";

    // 发送验证码
    public static final String SEND_SMS_URL = baseUrl + "/common/sms/send_sm";
    // 校验验证码
    public static final String CHECK_SMS_URL = baseUrl + "/common/sms/check_sm";

    /**
     * Sits under /app/v1 like LOGIN_URL, while every other path here starts with /common;
     * overriding the base changes only the part before these paths.
     */
    public static final String USERS_URL = baseUrl + "/app/v1/users";

    // 登录
    public static final String LOGIN_URL = baseUrl + "/app/v1/users/login";

    // 重置密码
    public static final String RESET_PASSWORD_URL = baseUrl + "/common/v2/users/reset_password_by_phone";

    // 订单列表
    public static final String TEACHER_ORDERS_URL = baseUrl + "/common/v2/users/teacher/%s/orders";

    // 获取资料
    public static final String USER_DETAIL_URL = baseUrl + "/common/v2/users/:user_id";

    // 通用获取OSS上传签名
    public static final String NEW_UPLOAD_URL = baseUrl + "/common/oss/new_upload";
    public static final String OSS_SIGN_URL = baseUrl + "/common/oss/sign";
    public static final String OSS_SIGN_ONLY_URL = baseUrl + "/common/oss/sign_only";

    public static final String OSS_TIME_URL = baseUrl + "/common/oss/time";

    // 更新资料
    public static final String USER_PROFILE_URL = baseUrl + "/common/v2/users/:user_id";
    // 获取班级课程
    public static final String USER_CLASSES_URL = baseUrl + "/common/v2/users/:user_id/get_classes";

    // 课包列表
    public static final String CLASS_PACKAGE_URL = baseUrl + "/common/v2/users/:user_id/class_package";
    // 课包操作
    public static final String CLASS_PACKAGE_ITEM_URL = baseUrl + "/common/v2/users/:user_id/class_package/:class_package_id";

    // 消息
    public static final String MESSAGES_URL = baseUrl + "/common/messages";

    // 获取所有银行列表
    public static final String BANKS_URL = baseUrl + "/common/config/banks";
    // 绑定银行数据
    public static final String BIND_BANK_ACCOUNT_URL = baseUrl + "/common/users/%s/bind_bank_account";
    // 获取绑定信息
    public static final String GET_BANK_ACCOUNT_URL = baseUrl + "/common/users/%s/get_bank_account";

    // 反馈意见
    public static final String FEEDBACKS_URL = baseUrl + "/common/feedbacks";

    // banners
    public static final String BANNERS_URL = baseUrl + "/common/banners?type=teacher_banners";

    /**
     * Takes one format argument: String.format(USER_ORDERS_URL, "42") ends in
     * /common/users/42/orders, without the v2 segment that TEACHER_ORDERS_URL and USER_ORDER_URL
     * have.
     */
    public static final String USER_ORDERS_URL = baseUrl + "/common/users/%s/orders";

    // 服务条款
    public static final String SERVICE_TERMS_URL = baseUrl + "/common/others/service_terms";

    // 关于我们
    public static final String ABOUT_US_URL = baseUrl + "/common/others/about_us";

    /**
     * Takes two arguments in order, the user segment and then the order segment: "7" and "15" give
     * a path ending in /v2/users/7/orders/15.
     */
    public static final String USER_ORDER_URL = baseUrl + "/common/v2/users/%s/orders/%s";

    // 老师课程退款
    public static final String TEACHER_REFUND_URL = baseUrl + "/common/v2/users/%s/teacher_refund_class";

    public static final String USER_ORDERS_CLASS_URL = baseUrl + "/common/v2/users/%s/ordersClass";

    // 评论
    public static final String COMMENTS_URL = baseUrl + "/common/v2/comments";

    public static final String EXPERT_COMMENTS_URL = baseUrl + "/common/v2/expert_comments";

    // 视频
    public static final String VIDEO_TYPES_URL = baseUrl + "/common/v2/users/videos/types";
    // 用户视频
    public static final String USER_VIDEOS_URL = baseUrl + "/common/v2/users/%s/videos";
    public static final String AVERAGE_COMMENT_URL = baseUrl + "/common/v2/users/%s/average_comment";

    /**
     * Ends in a slash, unlike USER_VIDEOS_URL, so text appended after formatting becomes a further
     * path segment.
     */
    public static final String USER_VIDEOS_DIR_URL = baseUrl + "/common/v2/users/%s/videos/";
    /**
     * The first argument fills the segment directly after /common/v2/, with no users/ before it;
     * the second follows /videos/.
     */
    public static final String VIDEO_URL = baseUrl + "/common/v2/%s/videos/%s";

    public static final String CITIES_V2_URL = baseUrl + "/common/v2/cities";

}
