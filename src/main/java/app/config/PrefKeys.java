/*
 * Collects the string keys the app stores preferences under, along with assorted fixed values:
 * numbers, a phone pattern, chat message tags, database names, date patterns, app identifiers and
 * display titles. Most keys are public, static and not final. Assigning one changes the key for
 * every reader in the process.
 */
package app.config;

public class PrefKeys {

    /**
     * The base_ keys store server addresses, so one address can be swapped for another without
     * rebuilding the app.
     */
    public static String KEY_BASE_URL = "base_url";
    public static String KEY_BASE_PASSPORT_URL = "base_passport_url";
    public static String KEY_BASE_CRM_URL = "base_crm_url";
    public static String KEY_BASE_IM_URL = "base_im_url";
    public static String KEY_BASE_LDL_URL = "base_ldl_url";
    public static String KEY_BASE_IM_WS_URL = "base_im_ws_url";
    public static String KEY_IM_WS_AUTH_COOKIE = "im_ws_auth_cookie";
    public static String KEY_IM_WS_HEART_BETA_INTERVAL = "im_ws_heart_beta_interval";
    public static String KEY_IM_WS_SHOW_MULTI_DEVICES_FLAG = "im_ws_show_multi_devices_flag";

    public static String KEY_IS_LOGIN = "isLogin";

    public static String KEY_IS_SHOW_GUIDE = "is_show_guide";

    public static String KEY_LAUNCH_COUNT = "launch_count";

    /**
     * Unlike most keys here this one is final and cannot be reassigned.
     */
    public static final String KEY_LEADER_CHECK = "leader_check";

    public static String KEY_IS_SHOW_GUIDE_LAUNCH = "is_show_guide_launch";

    /**
     * 是否同意免责声明
     */
    public static String KEY_IS_AGREE_DISCLAIMER = "is_agree_disclaimer";

    /**
     * 基本功能模式 (privacy terms not agreed)
     */
    public static String BASIC_MODE = "basic_mode";

    /**
     * 统计开关
     */
    public static String ANALYTICS_ENABLED = "analytics_enabled";

    /**
     * 学科
     */
    public static String KEY_SUBJECT = "subject";

    /**
     * 是否Vip+
     */
    public static String KEY_VIP_PLUS = "vip_plus";

    /**
     * 刷题 物理进度
     */
    public static String KEY_EXERCISE_PHY_PROGRESS = "exercise_phy_progress";

    /**
     * 刷题 生物进度
     */
    public static String KEY_EXERCISE_BIO_PROGRESS = "exercise_bio_progress";

    /**
     * 刷题 化学进度
     */
    public static String KEY_EXERCISE_CHEM_PROGRESS = "exercise_chem_progress";

    /**
     * 学习 物理进度
     */
    public static String KEY_STUDY_PHY_PROGRESS = "study_phy_progress";

    /**
     * 学习 生物进度
     */
    public static String KEY_STUDY_BIO_PROGRESS = "study_bio_progress";

    /**
     * 学习 化学进度
     */
    public static String KEY_STUDY_CHEM_PROGRESS = "study_chem_progress";

    public static String KEY_QUESTION_PHY_SWITCH_NOTPOST = "question_phy_switch_notpost";

    public static String KEY_QUESTION_BIO_SWITCH_NOTPOST = "question_bio_switch_notpost";

    public static String KEY_QUESTION_UNLOCK = "question_unlock";
    /**
     * 解析解锁价格提示: the same stored key as KEY_QUESTION_UNLOCK, under the names other screens use.
     */
    public static String KEY_ANALYSIS_UNLOCK_TIP = "question_unlock";
    /**
     * Writing through any of these names updates the same stored entry that KEY_QUESTION_UNLOCK
     * reads, so the names cannot hold separate values.
     */
    public static String ANALYSIS_PRICE_CONFIRM = "question_unlock";
    public static String SHOW_ANALYSIS_COST_TIP = "question_unlock";
    public static String COST_PROMPT = "question_unlock";

    /**
     * 未提交答案提示 (1 shows the tip), under the names the question screens use.
     */
    public static String KEY_UNSUBMITTED_TIP = "unsubmitted_tip";
    /**
     * GUIDE_ENABLED shares the "unsubmitted_tip" entry, so turning it on or off also turns the
     * unsubmitted-answer tip on or off.
     */
    public static String SHOW_UNSUBMITTED_TIP = "unsubmitted_tip";
    public static String GUIDE_ENABLED = "unsubmitted_tip";

    /**
     * 下载视频存储提示弹框
     */
    public static String KEY_DOWNLOAD_VIDEO_STORAGE_DIALOG = "download_video_storage_dialog";

    /**
     * 下载视频存储类型
     */
    public static String KEY_DOWNLOAD_VIDEO_STORAGE_TYPE = "download_video_storage_type";

    /**
     * 是否显示年终弹框
     */
    public static String KEY_IS_SHOW_YEAR_END_DIALOG = "is_show_year_end_dialog";
    /**
     * 屏蔽礼物
     */
    public static String KEY_IS_SHEILD_GIFT = "IS_SHEILD_GIFT";
    /**
     * 只看老师
     */
    public static String KEY_ONLY_TEACHER = "only_teacher";
    /**
     * 第一次显示Svip提示
     */
    public static String KEY_IS_FIRST_SHOW_SVIP = "is_first_show_svip";
    /**
     * 是否显示svip
     */
    public static String KEY_IS_SHOW_SVIP_APP = "is_show_svip_app";
    /**
     * 是否完善过资料
     */
    public static String KEY_IS_USER_INFO_COMPLETE = "is_user_info_complete";

    /**
     * 是否首次启动app
     */
    public static String KEY_IS_FIRST_LAUNCH_APP = "is_first_launch_app";
    /**
     * 表情包JSON
     */
    public static String KEY_EXPRESS_JSON = "express_json";
    /**
     * flutter偏好文件名
     */
    public final static String FLUTTER_PREFS_NAME = "FlutterSharedPreferences";
    /**
     * flutter侧的登录状态键
     */
    public final static String FLUTTER_KEY_IS_LOGIN = "flutter.is_login";

    /**
     * These names carry only their number or value, so what each one means comes from the code
     * that uses it.
     */
    public final static int VALUE_20 = 20;
    public final static boolean FLAG_TRUE = true;

    public static final int VALUE_23 = 23;
    public static final int VALUE_4 = 4;
    public static final int VALUE_100 = 100;
    public static final int VALUE_101 = 101;

    /**
     * The anchors force the whole input to be exactly 11 digits, with 1 as the first. So
     * "13800000000" matches, while the same number with a leading "+86" or a space fails.
     */
    public static String PHONE_REGEX = "^1[0-9]{10}$";

    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_AVATAR = "userAvatar";
    public static final String KEY_USER_ROLE = "userRole";
    public static final String KEY_TYPE = "type";
    public static final String TYPE_CHAT_AT = "chatAt";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_QUESTION = "question";
    public static final String TYPE_EXPRESSION = "expression";
    public static final String TYPE_TEACHER = "teacher";

    /**
     * The key-value store and the SQLite-style database use separate names, so each keeps its own
     * storage.
     */
    public static final String SNAPPY_DB_NAME = "snappydb-zhixin";
    public static final String DB_NAME = "zhixin.db";
    public static final String KEY_SKILL_TREE = "skilltree";

    /**
     * The short pattern does not pad the month or day. Month 3 and day 5 come out as 3.5 after the
     * year here, but as 03.05 under DATE_FORMAT.
     */
    public static String DATE_FORMAT_SHORT = "yyyy.M.d";
    public static String DATE_FORMAT = "yyyy.MM.dd";
    public static String DATE_FORMAT_LONG = "yyyy.MM.dd HH:mm";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String KEY_ENCRYPT = "encrypt";

    /**
     * Dividing a count by this gives millions, so 2500000 becomes 2.5. The value 1E06 fits a float
     * exactly.
     */
    public static final float MILLION = 1E06F;
    public static final float THOUSAND = 1000.0F;

    public static final String KEY_CURRENT_THEME = "CURRENT_THEME";
    public static final String KEY_SOLVIVEL_NAVIGATE = "KEY_SOLVIVEL_NAVIGATE";
    public static final String KEY_SOLVIVEL_GRADE = "SOLVIVEL_GRADE";

    public static final String TITLE_APP = "示例学堂";
    public static final String TITLE_OFFICIAL_SITE = "示例官网";
}
