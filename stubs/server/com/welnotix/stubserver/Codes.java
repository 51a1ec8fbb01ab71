/*
 * Stand-in for the app's server: the answer codes it sends, the same numbers and messages as the
 * app's cloudapi.ResultCode.
 */
package com.welnotix.stubserver;

final class Codes {
    static final int SUCCESS = 1;

    static final int NOT_ENOUGH_MONEY = 30412;
    static final String NOT_ENOUGH_MONEY_MSG = "没有足够的柠檬";
    static final int AUTH_CODE_ERROR = 30419;
    static final String AUTH_CODE_ERROR_MSG = "验证码错误";
    static final int ACCESS_TOKEN_EXPIRED = 30405;
    static final String ACCESS_TOKEN_EXPIRED_MSG = "Token失效";
    static final int PARAMETER_NOT_VALID = 30406;
    static final String PARAMETER_NOT_VALID_MSG = "参数无效";

    static final int ERROR_USERNAME_OR_PASSWORD = 30302;
    static final String ERROR_USERNAME_OR_PASSWORD_MSG = "用户名或密码错误";
    static final int USERNAME_NOT_EXIST = 30308;
    static final String USERNAME_NOT_EXIST_MSG = "用户名不存在";
    static final int USERNAME_EXIST = 30408;
    static final String USERNAME_EXIST_MSG = "用户名已存在";
    static final int ERROR_USERNAME_FORMAT = 30409;
    static final String ERROR_USERNAME_FORMAT_MSG = "用户名格式错误";
    static final int ERROR_PASSWORD_FORMAT = 30411;
    static final String ERROR_PASSWORD_FORMAT_MSG = "密码格式错误";
    static final int ERROR_PHONE_NUM_FORMAT = 30432;
    static final String ERROR_PHONE_NUM_FORMAT_MSG = "手机号码格式错误";
    static final int ERROR_SMS_AUTH_CODE = 30431;
    static final String ERROR_SMS_AUTH_CODE_MSG = "短信验证码无效";
    static final int PHONE_NUM_EXIST = 30433;
    static final String PHONE_NUM_EXIST_MSG = "手机号码已存在";
    static final int EMAIL_EXIST = 30434;
    static final String EMAIL_EXIST_MSG = "邮箱已存在";
    static final int PHONE_NUM_NOT_EXIST = 30436;
    static final String PHONE_NUM_NOT_EXIST_MSG = "手机号码不存在";
    static final int NAME_OR_PWD_NOT_CORRECT = 30402;
    static final String NAME_OR_PWD_NOT_CORRECT_MSG = "用户名或密码不正确";
    static final int PERMISSION_DENIED = 30413;
    static final String PERMISSION_DENIED_MSG = "权限不足";
    // Going live from the phone (LiveShowInBeautyFaceFragment's checks).
    static final int LIVE_ELSEWHERE = 30414;
    static final String LIVE_ELSEWHERE_MSG = "已经在其他地方开播";
    static final int LIVE_FORBIDDEN = 30416;
    static final String LIVE_FORBIDDEN_MSG = "已被禁止开播";
    // Video phone (LiveActivity's checks).
    static final int MIC_ROOM_NOT_LIVE = 30800;
    static final String MIC_ROOM_NOT_LIVE_MSG = "直播间未开播";
    static final int MIC_SWITCH_OFF = 30801;
    static final String MIC_SWITCH_OFF_MSG = "主播未开启连麦";
    static final int MIC_HAD_APPLIED = 30802;
    static final String MIC_HAD_APPLIED_MSG = "你已经申请过连麦了";
    static final int MIC_OTHER_CONNECTING = 30804;
    static final String MIC_OTHER_CONNECTING_MSG = "其他用户正在连麦";
    static final int MIC_USER_CONNECTING = 30805;
    static final String MIC_USER_CONNECTING_MSG = "你正在连麦中";
    static final int MIC_STAR_NOT_REQUEST = 30806;
    static final String MIC_STAR_NOT_REQUEST_MSG = "主播未邀请你连麦";
    static final int MIC_NOT_CONNECTING = 30807;
    static final String MIC_NOT_CONNECTING_MSG = "当前没有在连麦";
    static final int ERROR_BLACKLIST = 30607;
    static final String ERROR_BLACKLIST_MSG = "对方已经将您加入黑名单";

    static final int ERROR_NEED_VIP = 30422;
    static final String ERROR_NEED_VIP_MSG = "只有VIP才有赠送资格";
    static final int ERROR_NO_MOUNT = 30430;
    static final String ERROR_NO_MOUNT_MSG = "必须已经拥有此座驾之后才可操作";
    static final int VALUE_EXIST = 30307;
    static final String VALUE_EXIST_MSG = "数据已经存在";
    static final int MISSION_UNFINISHED = 30417;
    static final String MISSION_UNFINISHED_MSG = "任务未完成";
    static final int NEED_BIND_MOBILE = 30444;
    static final String NEED_BIND_MOBILE_MSG = "需要绑定手机";
    /** Not in ResultCode: the sofa's callers check the number (live_closed_grab_failed). */
    static final int LIVE_CLOSED = 30415;
    static final String LIVE_CLOSED_MSG = "直播已结束";
    static final int RED_PACKET_SIGN_ERROR = 30511;
    static final String RED_PACKET_SIGN_ERROR_MSG = "签名错误";
    static final int RED_PACKET_OWN = 30512;
    static final String RED_PACKET_OWN_MSG = "不能抽取自己送的红包";
    static final int RED_PACKET_EMPTY = 30513;
    static final String RED_PACKET_EMPTY_MSG = "红包抽完";
    static final int RED_PACKET_NOT_IN_ROOM = 30515;
    static final String RED_PACKET_NOT_IN_ROOM_MSG = "用户不在直播间内";
    static final int FREE_GIFT_GET_USERINFO_ERROR = 32000;
    static final String FREE_GIFT_GET_USERINFO_ERROR_MSG = "无法获得用户进入房间时间";
    static final int FREE_GIFT_NOT_LIVE = 32003;
    static final String FREE_GIFT_NOT_LIVE_MSG = "主播还未开播";
    static final int FREE_GIFT_NOT_READY = 32004;
    static final String FREE_GIFT_NOT_READY_MSG = "还未到达领取时间";
    static final int USER_NOT_FANS = 33001;
    static final String USER_NOT_FANS_MSG = "用户不是该主播粉丝";
    static final int SHUT_UP = 30471;
    static final String SHUT_UP_MSG = "暂时无法进行该操作";
    /** Love group codes that EditLoveGroupActivity and LoveGroupInfoPopMenu check (not in ResultCode). */
    static final int LOVE_GROUP_NAME_TOO_LONG = 33002;
    static final String LOVE_GROUP_NAME_TOO_LONG_MSG = "粉丝团名称过长";
    static final int LOVE_GROUP_DESC_TOO_LONG = 33003;
    static final String LOVE_GROUP_DESC_TOO_LONG_MSG = "粉丝团介绍过长";
    static final int LOVE_GROUP_VERIFYING = 33004;
    static final String LOVE_GROUP_VERIFYING_MSG = "粉丝团信息正在审核中";
    static final int LOVE_GROUP_JOINED = 33005;
    static final String LOVE_GROUP_JOINED_MSG = "不能重复加入同一个真爱团";
    static final int LOVE_GROUP_NAME_EXIST = 33006;
    static final String LOVE_GROUP_NAME_EXIST_MSG = "粉丝团名称已存在";

    private Codes() {
    }
}
