/*
 * Holds the method names that BizAPI.call appends to its base URL, grouped by server module. Each
 * string is the module prefix followed by the action in snake case.
 */
package com.sydetro.app.util.bizapi;

/**
 * API方法名
 */
public class Method {
    /**
     * Passing Method.Session.login as the method argument makes call post to baseUrl +
     * "/session_login".
     */
    public static class Session {
        public static final String getCurrentUser = "session_get_current_user";//获取登录用户
        public static final String setCurrentUser = "session_set_current_user";//设置登录用户
        public static final String getVerifyCode = "session_get_verify_code";//获取登录校验码
        public static final String getVoiceVerifyCode = "session_get_voice_verify_code";//获取登录语音校验码
        public static final String login = "session_login";//登录
    }

    public static class User {
        public static final String getUser = "user_get_user";
        public static final String getUsers = "user_get_users";
    }

    public static class Lesson {
        public static final String getLesson = "lesson_get_lesson";//课堂详情
        public static final String getLessons = "lesson_get_lessons";//课堂列表
        public static final String addTag = "lesson_add_tag";//回看标记
    }

    public static class Order {
        public static final String getOrders = "order_get_orders";//订单列表
    }

    public static class Account {
        public static final String getAccount = "account_get_account";//获取账户
        /**
         * These field names differ from their strings, which end in _detail_list. Only the string
         * is sent, so renaming a field does not change the request.
         */
        public static final String getAccountCashDetails = "account_get_account_cash_detail_list";//获取账户现金资金流水
        public static final String getAccountGoodsDetails = "account_get_account_goods_detail_list";//获取账户商品资金流水
    }

    public static class PPT {
        public static final String getPPT = "ppt_get_ppt";//获取PPT
    }

    public static class Misc {
        public static final String GetAgoraChannelKey = "misc_get_agora_channel_key";
        public static final String GetAgoraSignalingKey = "misc_get_agora_signaling_key";
        public static final String GetCosDownloadUrl = "misc_get_cos_download_url";
        public static final String GetCosUploadPhoto = "misc_get_cos_upload_photo";
    }
}
