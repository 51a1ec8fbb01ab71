/*
 * Holds a list of server-side property entries, each an id and a content string that Gson reads
 * from the _id and content keys. The public constants are key names for those properties. This
 * class only declares them and never compares them with entries, so matching an entry to a key is
 * left to the caller.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertiesListResult extends DataListResult<PropertiesListResult.Data> {

    private static final long serialVersionUID = 8735286694614411097L;

    /**
     * Several constant names do not spell out their key strings. For example, SHOW_GROUP holds
     * dating_group, EGG_REWARD holds open_egg and STREAM_PULL_DOWN holds stream_pull_domain, so
     * search by the string value when tracing where a key is used.
     */
    public static final String SOCKET_IP = "socket_ip_v2";
    public static final String QQ_GROUP_NUMBER = "qq_group_number";
    public static final String GUESS_LIKE_SWITCH = "guess_like_switch";
    public static final String SHOW_GROUP = "dating_group";
    public static final String LOVE_GROUP_HELP = "love_group_help";
    public static final String SHARE = "share";
    public static final String RICH_LIST = "rich_list";
    public static final String REPORT_TIP = "report_tip";
    public static final String RECHARGE_BANNER = "recharge_banner";
    public static final String FIRST_CHARGE_TIP = "first_charge_tip";
    public static final String FIRST_RECHARGE_SPEAK_TIP = "first_charge_speak_tip";
    public static final String COIN_100 = "coin_100";
    public static final String COIN_250 = "coin_250";
    public static final String COIN_500 = "coin_500";
    public static final String FRUIT_GAME = "fruit_game";
    //水果机游戏的apk的下载链接
    public static final String FRUIT_GAME_APK_URL = "fruit_game_download";
    public static final String MESSAGE_GUIDE = "message_guide";
    public static final String CASH_CARD_CREDIT = "cash_card_credit";
    public static final String SNDSMS_GEEVERIFY_SWITCH = "smscode_geeverify_switch";
    public static final String ROOM_AD_ID = "room_ad_id";
    public static final String WEBSOCKET_NETWORK_ADDRESS = "socket_network_point_v2";
    public static final String FESTIVAL_INFO = "room_holiday_activity";
    public static final String EGG_REWARD = "open_egg";
    public static final String PLAY_GAME = "play_game_h5";
    public static final String GAME_SWITCH = "game_switch";
    public static final String GAME_CENTER_BANNER = "game_center_banner";
    //游戏中心实名认证的跳转地址
    public static final String GAME_CENTER_REAL_NAME_AUTH = "game_center_real-name_auth";
    public static final String LOVE_GROUP_EXP = "love_group_exp";
    //免费礼物
    public static final String FREE_GIFT = "free_gift";
    //APP渠道详情
    public static final String UPGRADE_CHANNEL = "upgrade_channel";
    //APP新版本升级信息
    public static final String UPGRADE_VERSION = "upgrade_version";
    //APP升级引导是否开启
    public static final String UPGRAD_TRIGGER = "upgrade_trigger";
    public static final String VIDEO_PHONE_LEVEL = "video_phone_level";
    public static final String APPCHANNEL_SHIELDING = "appchannel_shielding";
    public static final String APPLY_MOBILE_STAR_SUPPORT_SIZE = "apply_mobile_star_support_size";
    public static final String STREAM_PULL_DOWN = "stream_pull_domain";
    public static final String FAMILY_ROOM_PALAZ_DIS_SIZE = "index_family_room_size";
    //电话前缀
    public static final String TELEPHONE_PREFIX_CODE = "telephone_prefix_code";
    public static final String M_VIP = "m_vip";
    // 邀请好友
    public static final String INVITE_CONFIG = "invite_config";
    public static final String VIDERO_STREAM_EXTRA_LINE = "video_stream_extra_new";
    public static final String MOBILE_GIFT_ANIMATION = "mobile_gift_animation";
    public static final String SURVEY_CONFIG = "survey_config";
    public static final String MOBILE_SYSTEM_MESSAGE = "mobile_system_message";
    public static final String SIGN_CHEST = "sign_chest";
    // 直播间红包功能
    public static final String MOBILE_ROOM_RED_PACK = "mobile_room_red_pack";
    // 大观推荐开关
    public static final String DAGUAN_RECOMM_DISPLAY_FLAG = "daguan_recomm_display_flag";
    public static final String SHOOT_GAME = "shoot_game";

    /**
     * Gson fills mId and mContent by reflection and there are no setters, so an entry is read-only
     * after parsing. Either getter returns null when its key was missing from the JSON.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 6266060943443678302L;
        @SerializedName("_id")
        private String mId;
        @SerializedName("content")
        private String mContent;

        public String getId() {
            return mId;
        }

        /**
         * Returns the content as the raw string; any parsing of its format is left to the caller.
         */
        public String getContent() {
            return mContent;
        }
    }
}
