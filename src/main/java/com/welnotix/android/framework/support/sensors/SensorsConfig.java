/*
 * Keeps process-wide tracking context in public static strings and defines nested enums whose
 * constants each carry a fixed Chinese label. Every static string starts as an empty string rather
 * than null and keeps whatever was last assigned to it, so all readers in the process share one
 * current value, and nothing here resets it. setDistinctId is the only setter, and it maps null to
 * an empty string. Each enum constant passes its label to the enum constructor, which stores it in
 * a private field. Most of the enums return that field from a final getLabel, so callers can pass
 * typed constants around and ask for the text only when they need a string.
 */
package com.welnotix.android.framework.support.sensors;

/**
 * Has only static fields, one static method and nested enums, so it holds no instance state and no
 * member needs an instance to be used.
 */
public class SensorsConfig {

    /**
     * Holds a key name rather than a tracked value. It is not final, so it is not a compile-time
     * constant: readers fetch it at run time and see any reassignment made earlier in the process.
     */
    public static String signUpTypeKey = "sign_up_type";

    /**
     * A non-final key of the same kind as signUpTypeKey. The two are independent of each other and
     * of the context values below.
     */
    public static String newUserKey = "new_user";

    /**
     * The context strings from here on all start as empty strings, so concatenation, length checks
     * or equals calls on them never meet null before the first assignment.
     */
    public static String userId = "";

    /**
     * Independent of userId: nothing in this class updates one when the other changes, so a caller
     * that switches users has to write both.
     */
    public static String userName = "";

    /**
     * Like the fields around it, this is written directly by callers, and whichever write happens
     * last is the value every later reader sees.
     */
    public static String platform = "";

    public static String appVersion = "";

    public static String channelName = "";

    /**
     * Set through setDistinctId, the only field with a setter. Because the field is public, direct
     * assignment is still possible, and it skips the null mapping done there.
     */
    public static String distinctId = "";

    public static String deviceId = "";

    /**
     * Nothing here creates, renews or clears this value. It holds the last string stored until
     * another write replaces it, for as long as the class stays loaded.
     */
    public static String sessionId = "";

    /**
     * Stored separately from referrerPage: writing one leaves the other unchanged, so any link
     * between the two is up to the code that assigns them.
     */
    public static String pageName = "";

    public static String referrerPage = "";

    /**
     * Where the current video, payment, login and sign-up came from (labels of VideoChannelType,
     * PayChannelType and AccountType, or the account name), kept for the events that follow.
     */
    public static String videoChannel = "";

    /**
     * Unlike videoChannel, this has no matching enum in this class, so it holds whatever string a
     * caller chooses.
     */
    public static String videoClassify = "";

    /**
     * payChannel and currentPayChannel are two separate slots: an assignment to one neither copies
     * into nor clears the other.
     */
    public static String payChannel = "";

    public static String currentPayChannel = "";

    public static String loginAccount = "";

    /**
     * Like every field above, this is kept until it is overwritten; nothing in this class clears
     * it on its own.
     */
    public static String registerType = "";

    /**
     * Normalises its argument so the field keeps the same unset state as its initialiser. For
     * example, setDistinctId(null) leaves distinctId equal to "", while setDistinctId("abc")
     * stores "abc" unchanged.
     */
    public static void setDistinctId(String distinctId) {
        if (distinctId == null) {
            // The class-name qualifier is required because the parameter shadows the static field;
            // a bare distinctId = "" would change only the parameter.
            SensorsConfig.distinctId = "";
        } else {
            // Non-null input is stored as given, with no trimming or length check, so
            // whitespace-only and empty strings pass through.
            SensorsConfig.distinctId = distinctId;
        }
    }

    //首页点击事件
    public enum HomePageType {
        /**
         * 精选
         */
        HOT("精选"),
        /**
         * 精选_附近
         */
        HOT_Nearby("精选_附近"),
        /**
         * 精选_么么之星
         */
        HOT_MemeStar("精选_么么之星"),
        /**
         * 精选_手机直播
         */
        HOT_Mobile("精选_手机直播"),
        /**
         * 精选_排行榜
         */
        HOT_RankList("精选_排行榜"),
        /**
         * 精选_换一换
         */
        HOT_Replace("精选_换一换"),
        /**
         * 精选_人气手机直播_更多
         */
        HOT_MoreMobile("精选_人气手机直播更多"),
        /**
         * 精选_贵宾推荐_更多
         */
        HOT_MoreVipRecommend("精选_贵宾推荐更多"),
        /**
         * 精选_优秀新人_更多
         */
        HOT_MoreFreshman("精选_优秀新人更多"),
        /**
         * 精选_免费礼物_更多
         */
        HOT_FreeGift("精选_免费礼物更多"),
        /**
         * 精选_查看更多
         */
        HOT_ForMore("精选_查看更多"),
        /**
         * 最新
         */
        NEW("最新"),
        /**
         * 最新_刚开播
         */
        NEW_NewLive("最新_刚开播"),
        /**
         * 最新_新人
         */
        NEW_Freshman("最新_新人"),
        /**
         * 最新_收礼物
         */
        NEW_Gift("最新_收礼物"),
        /**
         * 历史记录
         */
        History("历史记录"),
        /**
         * 搜索
         */
        Search("搜索");

        /**
         * Assigned once by the constructor and never reassigned in this enum. There is no setter,
         * so each constant's label is fixed.
         */
        private String label;

        /**
         * Enum constructors are implicitly private, so labels can come only from the constant
         * declarations above.
         */
        HomePageType(String label) {
            this.label = label;
        }

        /**
         * Final, so no constant may declare a body that overrides it. The stored string comes back
         * unchanged. HOT_Nearby returns "精选_附近", with an underscore between section and
         * subsection. HOT_MoreMobile returns "精选_人气手机直播更多", with no underscore before 更多.
         */
        public final String getLabel() {
            return label;
        }
    }

    //快捷发言相关事件
    public enum QuickSpeechType {
        /**
         * 快捷发言触发
         */
        QUICK_SPEECH_TRIGGER("快捷发言触发"),
        /**
         * 快捷发言成功
         */
        QUICK_SPEECH_SUCCESS("快捷发言成功");

        private String label;

        QuickSpeechType(String label) {
            this.label = label;
        }

        /**
         * The label is not the constant name, so Enum.valueOf cannot turn "快捷发言成功" back into
         * QUICK_SPEECH_SUCCESS. A reverse lookup has to scan values() and compare getLabel().
         */
        public final String getLabel() {
            return label;
        }

    }

    //验证手机号入口
    public enum VerifyPhonenNumberType {
        /**
         * 第三方登录
         */
        THIRD_PARTY_LOGIN("第三方登录"),
        /**
         * 直播间
         */
        LIVE_ROOM("直播间"),
        /**
         * 设置
         */
        SETTING("设置"),
        /**
         * 验证手机号对话框触发次数
         */
        DIALOG_SHOW("触发次数");

        private String label;

        VerifyPhonenNumberType(String label) {
            this.label = label;
        }

        /**
         * SETTING here returns "设置", the same text as LiveRoomMoreType.SETTING and
         * PersonalCenterType.SETTING. Once reduced to a string, its enum can no longer be told
         * apart.
         */
        public final String getLabel() {
            return label;
        }
    }
    //验证码发送成功
    public enum MessageSentType {
        /**
         * 忘记密码
         */
        FORGET_PASSWORD("忘记密码"),
        /**
         * 绑定账号
         */
        BOUNLD_ACCOUNT("绑定账号"),
        /**
         * 完善手机号
         */
        VERIFY_ACCOUNT("完善手机号"),
        /**
         * 注册账号
         */
        REGISTER_ACCOUNT("注册账号");

        private String label;

        MessageSentType(String label) {
            this.label = label;
        }

        /**
         * The four constants have four distinct labels, so within this enum a label maps back to
         * exactly one constant.
         */
        public final String getLabel() {
            return label;
        }
    }

    //运营点击消息
    public enum OperationMessageType {
        /**
         * 消息查看
         */
        MESSAGE_CHECK("消息查看"),
        /**
         * 消息详情
         */
        MESSAGE_DETAIL("消息详情");

        private String label;

        OperationMessageType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    //主播开播相关
    public enum StarLiveOpenType {
        /**
         * 开播提醒
         */
        LIVE_OPEN_NOTICE("开播提醒"),
        /**
         * 进直播间
         */
        ENTRY_ROOM("进直播间");

        private String label;

        StarLiveOpenType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    //私信相关
    public enum MessageCenterType {
        /**
         * 好友列表
         */
        FRIEND_LIST("好友列表"),
        /**
         * 系统消息
         */
        SYSTEM_MESSAGE("系统消息"),
        /**
         * 官方小么
         */
        OPERATION_MESSAGE("官方小么"),
        /**
         * 好友申请
         */
        FRIEND_APPLY("好友申请"),
        /**
         * 主播开播通知
         */
        STAR_LIVE_OPEN("主播开播通知"),
        /**
         * 好友聊天
         */
        FRIEND_CHAT("好友聊天");

        private String label;

        MessageCenterType(String label) {
            this.label = label;
        }

        /**
         * OPERATION_MESSAGE returns "官方小么", which the constant name does not predict. Code
         * comparing strings must therefore use getLabel() rather than name().
         */
        public final String getLabel() {
            return label;
        }
    }

    //特权操作
    public enum PrivilegeOperationType {
        /**
         * 全场禁言
         */
        SHUTUP_ROOM("全场禁言"),
        /**
         * 主播推荐
         */
        RECOMMEND_STAR("主播推荐"),
        /**
         * 热门普通推荐
         */
        RECOMMEND_HOT("热门普通推荐"),
        /**
         * 热门高级推荐
         */
        RECOMMEND_HOT_HIGH("热门高级推荐"),
        /**
         * 新人普通推荐
         */
        RECOMMEND_NEW("新人普通推荐"),
        /**
         * 新人高级推荐
         */
        RECOMMEND_NEW_HIGH("新人高级推荐");

        private String label;

        PrivilegeOperationType(String label) {
            this.label = label;
        }

        /**
         * The four recommendation labels differ only in their 热门 or 新人 prefix and their 普通 or 高级
         * grade; for example, RECOMMEND_NEW_HIGH returns "新人高级推荐".
         */
        public final String getLabel() {
            return label;
        }
    }

    //推荐主播属性
    public enum RecommStarShowType {
        /**
         * 达观
         */
        DATA_GRAND_SHOW("达观"),
        /**
         * 么么
         */
        DATA_MEME_SHOW("么么");

        private String label;

        RecommStarShowType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    //用户观看行为
    public enum WatchBehaviorType {
        /**
         * 首页么么猜你喜欢
         */
        MEME_GUESS_LIKE("首页么么猜你喜欢"),
        /**
         * 首页达观猜你喜欢
         */
        DAGUAN_GUESS_LIKE("首页达观猜你喜欢");

        private String label;

        WatchBehaviorType(String label) {
            this.label = label;
        }
    }

    //手机直播间
    public enum LiveMobileRoomType {
        /**
         * 在线
         */
        ONLINE("在线"),
        /**
         * 么么哒榜单
         */
        MEMEDA_LIST("么么哒榜单"),
        /**
         * 活动banner
         */
        ACTIVITY_BANNER("活动banner"),
        /**
         * 发言板
         */
        SHOW_SPEAK_PANEL("发言板"),
        /**
         * @切换
         */
        SHOW_PRIVATE("@切换"),
        /**
         * 更多-清屏
         */
        MORE_CLEAR_SCREEN("更多-清屏"),
        /**
         * 更多-切换屏幕
         */
        MORE_SWITCH_SCREEN("更多-切换屏幕"),
        /**
         * 分享
         */
        SHARE("分享"),
        /**
         * 礼物
         */
        GIFT("礼物"),
        /**
         * 礼物充值
         */
        GIFT_RECHARGE("礼物充值"),
        /**
         * 免费么么哒
         */
        FREE_MEMEDA("免费么么哒"),
        /**
         * 活动礼物
         */
        ACTIVITY_GIFT("活动礼物"),
        /**
         * 主播信息
         */
        STAR_INFO("主播信息"),
        /**
         * 跑道
         */
        MARQUEE("跑道"),
        /**
         * 更多-总
         */
        MORE_ALL("更多-总"),
        /**
         * 更多-清屏
         */
        MORE_CLEAR("更多-清屏"),
        /**
         * 更多-游戏
         */
        MORE_GAME("更多-游戏"),
        /**
         * 手势-清屏
         */
        TOUCH_CLEAR("手势-清屏"),
        /**
         * 手势-切换直播间
         */
        TOUCH_SWITCH_ROOM("手势-切换直播间"),
        /**
         * 贡献榜
         */
        CONTRIBUTION_LIST("贡献榜"),
        /**
         * 守护
         */
        GUARD_LIST("守护"),
        /**
         * 观众榜
         */
        USER_LIST("观众榜");

        private String label;

        LiveMobileRoomType(String label) {
            this.label = label;
        }

        /**
         * In labels with a hyphen, the text before it is shared by related constants: MORE_GAME
         * returns "更多-游戏" and TOUCH_SWITCH_ROOM returns "手势-切换直播间". Labels without a hyphen are a
         * single term.
         */
        public final String getLabel() {
            return label;
        }
    }

    //更多面板
    public enum LiveRoomMoreType {
        /**
         * 广播
         */
        BROADCAST("广播消息"),
        /**
         * 更改昵称
         */
        MODIFY_NICKNAME("更改昵称"),
        /**
         * 切换账号
         */
        ACCOUNT_SWITCH("切换账号"),
        /**
         * 财富中心
         */
        WEALTH_CENTER("财富中心"),
        /**
         * 设置
         */
        SETTING("设置"),
        /**
         * 游戏中心
         */
        GAME_CENTER("游戏中心");

        private String label;

        LiveRoomMoreType(String label) {
            this.label = label;
        }

        /**
         * BROADCAST returns "广播消息", the exact string given to its constructor, which is longer
         * than the term in its doc comment.
         */
        public final String getLabel() {
            return label;
        }
    }

    //主播右侧面板
    public enum LiveRoomPanelType {
        /**
         * 主播主页
         */
        STAR_ZONE("主播主页"),
        /**
         * 守护
         */
        GUARD("守护"),
        /**
         * 奇迹
         */
        WONDER_GIFT("奇迹"),
        /**
         * 意见反馈
         */
        ADVICE("意见反馈"),
        /**
         * 举报
         */
        ACCUSE_STAR("举报"),
        /**
         * 点歌
         */
        SONG_ORDER("点歌"),
        /**
         * 任务
         */
        MISSION("任务"),
        /**
         * 桌面访问
         */
        SHORTCUT("桌面访问");

        private String label;

        LiveRoomPanelType(String label) {
            this.label = label;
        }

        /**
         * STAR_ZONE returns "主播主页", as do MoblieLiveRoomDataCardType.STAR_ZONE and
         * StarZoneEntryType.STAR_ZONE. The enum type, not the label text, is what separates them.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * Labels for live-room controls. Several of them, such as 分享, 礼物充值, 观众榜 and 发言板, match labels
     * in LiveMobileRoomType, so the two enums have to be kept apart by type rather than by text.
     */
    public enum LiveRoomType {

        /**
         * 关注
         */
        FOLLOW("关注"),
        /**
         * 分享
         */
        SHARE("分享"),
        /**
         * 音视频切换
         */
        VIDEO_AUDIO_SWITCH("音视频切换"),
        /**
         * 么么
         */
        MEME_SEND("么么"),
        /**
         * 礼物面板
         */
        SHOW_GIFT_PANEL("礼物面板"),
        /**
         * 礼物充值
         */
        GIFT_RECHARGE("礼物充值"),
        /**
         * 快捷礼物
         */
        FASTER_GIFT("快捷礼物"),
        /**
         * 快捷游戏
         */
        FASTER_GAME("快捷游戏"),
        /**
         * 快捷游戏(右上方)
         */
        FASTER_GAME_TOP("快捷游戏(右上方)"),
        /**
         * 热门游戏推荐
         */
        HOT_GAME("热门游戏推荐"),
        /**
         *连麦
         */
        MIC_CONNECT("连麦"),
        /**
         * 主播信息
         */
        DATA_CARD("主播信息"),
        /**
         * 综合
         */
        COMPREHENSIVE("综合"),
        /**
         * @我
         */
        ABOUT_ME("@我"),
        /**
         * 观众榜
         */
        AUDIENCE_LIST("观众榜"),
        /**
         * 发言板
         */
        SHOW_SPEAK_PANEL("发言板");

        private String label;


        LiveRoomType(String label) {
            this.label = label;
        }

        /**
         * FASTER_GAME_TOP returns "快捷游戏(右上方)" with the parentheses exactly as written, so string
         * matches against it must use exactly these characters.
         */
        public final String getLabel() {
            return label;
        }
    }

    //个人中心
    public enum PersonalCenterType {
        /**
         * 账号切换
         */
        ACCOUNT_SWITCH("账号切换"),
        /**
         * 签到
         */
        SIGN("签到"),
        /**
         * 头像
         */
        AVATAR("头像"),
        /**
         * 我要开播
         */
        START_LIVE("我要开播"),
        /**
         * 等级信息
         */
        LEVEL_INFO("等级信息"),
        /**
         * 充值
         */
        RECHARGE("充值"),
        /**
         * 提现兑换
         */
        DRAW_CASH_OR_EXCHANGE("提现兑换"),
        /**
         * 有奖问卷
         */
        SURVEY("有奖问卷"),
        /**
         * 邀请好友
         */
        FRIEND_INVITE("邀请好友"),
        /**
         * 会员中心
         */
        VIP_CENTER("会员中心"),
        /**
         * 靓号商城
         */
        CUTE_NUM_BUY("靓号商城"),
        /**
         * 座驾商城
         */
        MOUNT_BUY("座驾商城"),
        /**
         * 徽章成就
         */
        BADGE("徽章成就"),
        /**
         * 帮助
         */
        HELP("帮助"),
        /**
         * 我的特权
         */
        PRIVILEGE("我的特权"),
        /**
         * 我的资产
         */
        ASSETS("我的资产"),
        /**
         * 设置
         */
        SETTING("设置");

        private String label;

        PersonalCenterType(String label) {
            this.label = label;
        }

        /**
         * The seventeen constants have distinct labels. ACCOUNT_SWITCH here returns "账号切换", while
         * LiveRoomMoreType.ACCOUNT_SWITCH returns "切换账号", so equal constant names across enums do
         * not mean equal labels.
         */
        public final String getLabel() {
            return label;
        }
    }

    //关注主页面
    public enum FollowModuleType {
        /**
         * 主播
         */
        STAR("主播"),
        /**
         * 家族
         */
        FAMILY("家族"),
        /**
         * 好友
         */
        FRIEND("好友");

        private String label;

        FollowModuleType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    //排行榜
    public enum TopListType {
        /**
         * 明星榜
         */
        STAR_LIST("明星榜"),
        /**
         * 富豪榜
         */
        WEALTH_LIST("富豪榜"),
        /**
         * 礼物之星
         */
        GIFT_LIST("礼物之星"),
        /**
         * 奇迹之星
         */
        WONDER_GIFT_LIST("奇迹之星");

        private String label;

        TopListType(String label) {
            this.label = label;
        }
    }

    //附近主页面
    public enum RoomType {
        /**
         * 15日内入驻
         */
        COME_WITHIN_15_DAYS("15日内入驻"),
        /**
         * 1小时内开播
         */
        BEGIN_WITHIN_ONE_HOUR("1小时内开播"),
        /**
         * 30分钟收礼
         */
        RECEIVE_GIFT_WITHIN_30_MINUTES("30分钟收礼"),
        /**
         * 离我最近
         */
        LOCAL_CITY("离我最近");

        private String label;

        /**
         * The time window is embedded in the label text; for example, COME_WITHIN_15_DAYS stores
         * "15日内入驻". The number exists only inside the string, not as a separate value.
         */
        RoomType(String label) {
            this.label = label;
        }
    }

    //游戏类型
    public enum GameType {
        /**
         * 足球
         */
        FOOTBALL("足球"),
        /**
         * 砸蛋
         */
        SLOT("砸蛋"),
        /**
         * 翻牌
         */
        FLOP("翻牌"),
        /**
         * 炼金炉
         */
        GOLD_FURNACE("炼金炉"),
        /**
         * 德州
         */
        POKER("德州"),
        /**
         * 牛牛
         */
        HUNDREDBEEF("牛牛"),
        /**
         * 捕鱼
         */
        FISH("捕鱼");

        private String label;

        GameType(String label) {
            this.label = label;
        }

        /**
         * The game part of a PayChannelType label does not always equal the label here. POKER
         * returns "德州" while LIVE_POKER_GAME ends in "德州扑克", and HUNDREDBEEF returns "牛牛" while
         * LIVE_HUNDRED_BEEF_GAME ends in "百人牛牛".
         */
        public final String getLabel() {
            return label;
        }
    }

    //充值类型-支付类型
    public enum PayType {
        /**
         * 支付宝
         */
        ALIPAY("支付宝"),
        /**
         * 微信
         */
        WECHAT_PAY("微信"),
        /**
         * 财付通
         */
        TENPAY("财付通"),
        /**
         * 贝宝
         */
        PAYPAL("贝宝"),
        /**
         * 银行卡
         */
        BANK_CARD("银行卡"),
        /**
         * 话费短信
         */
        HANDSET("话费短信"),
        /**
         * 话费卡点卡
         */
        CARD_PAY("话费卡点卡");


        private String label;

        PayType(String label) {
            this.label = label;
        }

        /**
         * The seven constants have distinct labels, so a label identifies exactly one payment
         * method within this enum.
         */
        public final String getLabel() {
            return label;
        }
    }

    //充值类型-充值入口
    public enum PayChannelType {
        /**
         * 个人中心
         */
        PERSONAL("个人中心"),
        /**
         * 会员中心
         */
        VIP("会员中心"),
        /**
         * 靓号商城
         */
        CUTE_NUMBER("靓号商城"),
        /**
         * 座驾商城
         */
        MOUNT("座驾商城"),
        /**
         * 传统直播间_礼物面板
         */
        LIVE_GIFT_PANEL("传统直播间_礼物面板"),
        /**
         * 传统直播间_礼物赠送
         */
        LIVE_GIFT_SEND("传统直播间_礼物赠送"),
        /**
         * 传统直播间_财富中心
         */
        LIVE_WEALTH("传统直播间_财富中心"),
        /**
         * 传统直播间_足球
         */
        LIVE_FOOTBALL_GAME("传统直播间_足球"),
        /**
         * 传统直播间_砸蛋
         */
        LIVE_SLOT_GAME("传统直播间_砸蛋"),
        /**
         * 传统直播间_翻牌
         */
        LIVE_FLOP_GAME("传统直播间_翻牌"),
        /**
         * 传统直播间_德州扑克
         */
        LIVE_POKER_GAME("传统直播间_德州扑克"),
        /**
         * 传统直播间_百人牛牛
         */
        LIVE_HUNDRED_BEEF_GAME("传统直播间_百人牛牛"),
        /**
         * 传统直播间_广播
         */
        LIVE_BROADCAST("传统直播间_广播"),
        /**
         * 传统直播间_抢座
         */
        LIVE_SOFA("传统直播间_抢座"),
        /**
         * 传统直播间_点歌
         */
        LIVE_SONG_ORDER("传统直播间_点歌"),
        /**
         * 传统直播间_守护
         */
        LIVE_GUARDIAN("传统直播间_守护"),
        /**
         * 传统直播间_发言
         */
        LIVE_CHAT("传统直播间_发言"),
        /**
         * 手机直播间_礼物面板
         */
        MOBILE_LIVE_GIFT_PANEL("手机直播间_礼物面板"),
        /**
         * 手机直播间_礼物赠送
         */
        MOBILE_LIVE_GIFT_SEND("手机直播间_礼物赠送"),
        /**
         * 手机直播间_发言
         */
        MOBILE_LIVE_CHAT("手机直播间_发言");

        private String label;

        PayChannelType(String label) {
            this.label = label;
        }

        /**
         * The text before the underscore groups the entry points. Four constants have a plain
         * label, such as PERSONAL giving "个人中心". Thirteen LIVE_ constants start with "传统直播间_",
         * such as LIVE_GIFT_SEND giving "传统直播间_礼物赠送". Three MOBILE_ constants start with "手机直播间_".
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 视频来源
     */
    public enum VideoChannelType {

        /**
         * 首页/热门推荐
         */
        MEME_RECOMMEND("首页/热门推荐"),
        /**
         * 首页/人气手机直播
         */
        MOBILE_STAR_HOT("首页/人气手机直播"),
        /**
         * 首页/贵宾推荐
         */
        GUEST_STAR("首页/贵宾推荐"),
        /**
         * 首页/免费礼物推荐
         */
        FREE_GIFT("首页/免费礼物推荐"),
        /**
         * 首页/优秀新人
         */
        ROOM_NEW_STAR("首页/优秀新人"),
        /**
         * 首页/正在热播
         */
        MEME_LIVE("首页/正在热播"),
        /**
         * 首页/随机榜单
         */
        RANDOM_LIST("首页/随机榜单"),
        /**
         * 首页/附近
         */
        NEARBY("首页/附近"),
        /**
         * 首页/附近/城市主播列表
         */
        NEARBY_CITY("首页/附近/城市主播列表"),
        /**
         * 首页/手机
         */
        MOBILE_LIVE("首页/手机"),
        /**
         * 首页/么么之星
         */
        MEME_STAR("首页/么么之星"),
        /**
         * 首页/搜索推荐
         */
        SEARCH_RECOMMENDATION("首页/搜索推荐"),
        /**
         * 首页/观看历史
         */
        HISTORY("首页/观看历史"),
        /**
         * 关注
         */
        FAV("关注"),
        /**
         * 家族
         */
        FAMILY("家族"),
        /**
         * 家族列表
         */
        FAMILY_LIST("家族列表"),
        /**
         * 个人主页
         */
        PERSONAL_HOME_PAGE("个人主页"),
        /**
         * 排行榜
         */
        LIST("排行榜"),
        /**
         * 直播间内推荐
         */
        MOBILE_ROOM_RECOMMEND("直播间内推荐"),
        /**
         * 推送点击
         */
        MARQUEE_ONCLICK("推送点击"),
        /**
         * 启动页点击
         */
        ENTRY_ONCLICK("启动页点击"),
        /**
         * 关注邂逅
         */
        FAV_ENCOUNTER("关注邂逅"),
        /**
         * 观看历史邂逅
         */
        HISTORY_ENCOUNTER("观看历史邂逅"),
        /**
         * 手机直播间切换
         */
        MOBILE_ROOM_SLIDING_SWITCHING("手机直播间切换"),

        /**
         * 搜索结果
         */
        SEARCH_RESULT("搜索结果"),
        /**
         * 搜索邂逅
         */
        SEARCH_ENCOUNTER("搜索邂逅"),

        /**
         * 直播间-》火拼
         */
        ROOM_PK("直播间/火拼"),

        /**
         * H5页点击
         */
        BANNER_ONCLICK("H5页点击"),

        /**
         * 首页/更多/人气手机直播
         */
        MORE_MOBILE_STAR_HOT("首页/更多/人气手机直播"),

        /**
         * 首页/更多/贵宾推荐
         */
        MORE_GUEST_STAR("首页/更多/贵宾推荐"),

        /**
         * 首页/更多/免费礼物推荐
         */
        MORE_FREE_GIFT("首页/更多/免费礼物推荐"),

        /**
         * 首页/更多/优秀新人
         */
        MORE_ROOM_NEW_STAR("首页/更多/优秀新人");

        /**
         * Declaration order fixes ordinal() and the order of values(). Inserting a constant in the
         * middle shifts the ordinals of every later constant, while the labels returned by
         * getLabel() stay the same.
         */
        private String label;

        VideoChannelType(String label) {
            this.label = label;
        }

        /**
         * Labels are slash-separated paths. The MORE_ variants insert a 更多 segment: GUEST_STAR
         * returns "首页/贵宾推荐" and MORE_GUEST_STAR returns "首页/更多/贵宾推荐". ROOM_PK returns "直播间/火拼"
         * with a slash, not the arrow in its doc comment.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 分享类型
     */
    public enum ShareType {
        /**
         * 开播
         */
        LIVE_START("开播"),
        /**
         * 关播
         */
        LIVE_END("关播"),
        /**
         * 直播间
         */
        LIVE("直播间"),
        /**
         * 主播升级
         */
        STAR_UPGRADE("主播升级"),
        /**
         * 用户升级
         */
        USER_UPGRADE("用户升级"),
        /**
         * 活动
         */
        ACTIVITY("活动"),
        /**
         * 签到
         */
        SIGN("签到");

        private String label;

        ShareType(String label) {
            this.label = label;
        }

        /**
         * LIVE returns "直播间", the same text as VerifyPhonenNumberType.LIVE_ROOM, so this label
         * means a share type only when it travels with this enum.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 分享平台
     */
    public enum SharePlatformType {
        /**
         * 么么好友
         */
        MEME_FRIEND("么么好友"),
        /**
         * qq好友
         */
        QQ_FRIEND("QQ好友"),
        /**
         * qq空间
         */
        QQ_ZONE("QQ空间"),
        /**
         * 微信好友
         */
        WEIXIN_FRIEND("微信好友"),
        /**
         * 朋友圈
         */
        WEIXIN_FRIEND_CIRCLE("朋友圈"),
        /**
         * 新浪微博
         */
        SINA_WEIBO("新浪微博");

        private String label;

        SharePlatformType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    /**
     * 登录/注册账号类别
     */
    public enum AccountType {
        /**
         * 手机号
         */
        PHONE_NUMBER("手机号"),
        /**
         * 么么号
         */
        MEME_ID("么么号"),
        /**
         * 自定义账号
         */
        CUSTOM_ACCOUNT("自定义账号"),
        /**
         * 微信
         */
        WEIXIN("微信"),
        /**
         * qq
         */
        QQ("qq"),
        /**
         * 微博
         */
        SINA_WEIBO("微博"),

        /**
         * 小米
         */
        XIAOMI("小米");

        private String label;

        AccountType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }


    /**
     * 手机直播 开播Property
     */
    public enum MoblieLiveStartPropertyType {
        /**
         * 室内
         */
        INDOOR("室内"),
        /**
         * 室外
         */
        OUTDOOR("室外"),
        /**
         * 流畅
         */
        FLUENCY("流畅"),
        /**
         * 高清
         */
        HIGH_DEFINITION("高清");

        private String label;

        MoblieLiveStartPropertyType(String label) {
            this.label = label;
        }

        /**
         * The constants form two pairs by label: 室内 and 室外 for the setting, and 流畅 and 高清 for
         * quality. The type itself does not stop a caller from picking one of each pair, or both
         * of one pair.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 手机直播间 资料卡查看类型
     */
    public enum MoblieLiveRoomDataCardType {
        /**
         * 主播资料卡查看
         */
        STAR_DATA_CARD_CHECK("主播资料卡查看"),

        /**
         * 主播主页
         */
        STAR_ZONE("主播主页"),

        /**
         * 举报
         */
        STAR_INFORM("主播-举报"),

        /**
         * 关注
         */
        STAR_FAV("主播-关注"),

        /**
         * 主播加好友
         */
        STAR_ADD_FRIEND("主播-加好友"),

        /**
         * 主播@Ta
         */
        STAR_TO_TA("主播-@Ta"),

        /**
         * 用户资料卡查看
         */
        USER_DATA_CARD_CHECK("用户资料卡查看"),

        /**
         * 用户主页
         */
        USER_ZONE("用户主页"),


        /**
         * 用户加好友
         */
        USER_ADD_FRIEND("用户-加好友"),

        /**
         * 用户@Ta
         */
        USER_T0_TA("用户-@Ta"),

        /**
         * 用户踢飞
         */
        USER_KICKED_OUT("用户-踢飞"),

        /**
         * 用户禁言
         */
        USER_SHUT_UP("用户-禁言"),

        /**
         * 用户管理员
         */
        USER_ADMIN("用户-管理员");

        private String label;

        MoblieLiveRoomDataCardType(String label) {
            this.label = label;
        }

        /**
         * Labels for actions on a card carry a "主播-" or "用户-" prefix, such as STAR_FAV giving
         * "主播-关注". The two card-view constants and the two home-page constants have no prefix.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 传统直播间 资料卡查看类型
     */
    public enum LiveRoomDataCardType {
        /**
         * 用户资料卡查看
         */
        USER_DATA_CARD_CHECK("用户资料卡查看"),

        /**
         * 用户主页
         */
        USER_ZONE("用户主页"),


        /**
         * 用户加好友
         */
        USER_ADD_FRIEND("用户-加好友"),

        /**
         * 用户@Ta
         */
        USER_T0_TA("用户-@Ta"),

        /**
         * 用户送礼
         */
        USER_SEND_GIFT("用户-送礼"),

        /**
         * 用户踢飞
         */
        USER_KICKED_OUT("用户-踢飞"),

        /**
         * 用户禁言
         */
        USER_SHUT_UP("用户-禁言");

        private String label;

        LiveRoomDataCardType(String label) {
            this.label = label;
        }

        /**
         * Six of the seven labels here also occur in MoblieLiveRoomDataCardType; only
         * USER_SEND_GIFT, giving "用户-送礼", is unique to this enum. The enum type, not the text,
         * therefore tells the two kinds of room apart.
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * 主播主页数据采集
     */
    public enum StarZoneEntryType {
        /**
         * 主播主页
         */
        STAR_ZONE("主播主页"),
        /**
         * 照片墙
         */
        PHOTO_WALL("照片墙"),
        /**
         * 举报
         */
        ACCUSE_STAR("举报"),
        /**
         * 添加好友
         */
        ADD_FRIEND("添加好友"),
        /**
         * 访问Ta的直播间
         */
        TA_LIVE_ROOM_ENTRY("访问Ta的直播间");

        private String label;

        StarZoneEntryType(String label) {
            this.label = label;
        }

        /**
         * ACCUSE_STAR returns "举报", identical to LiveRoomPanelType.ACCUSE_STAR, while
         * MoblieLiveRoomDataCardType.STAR_INFORM returns the prefixed "主播-举报".
         */
        public final String getLabel() {
            return label;
        }
    }

    /**
     * Single-character labels for yes, no and total. TOTAL sits beside the two answers, so code
     * that switches on this type has three cases to handle, not two.
     */
    public enum ResultType {
        YES("是"),
        NO("否"),
        TOTAL("总");

        private String label;

        ResultType(String label) {
            this.label = label;
        }

        /**
         * Returns one character for every constant; for example, NO.getLabel() is "否" and
         * TOTAL.getLabel() is "总".
         */
        public final String getLabel() {
            return label;
        }
    }
}
