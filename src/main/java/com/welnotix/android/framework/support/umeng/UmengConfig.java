/*
 * Groups labels for user actions into nested enums, one per screen or flow. Each constant carries
 * Chinese text that its constructor stores in a private field. Most of the enums expose this text
 * through a final getLabel, and WelcomeActionType also pairs each label with a lowercase ASCII
 * key. No enum has a setter, so a constant's text can change only by editing its declaration.
 */
package com.welnotix.android.framework.support.umeng;

public class UmengConfig {

    // 礼物模式事件统计
    public enum MobileGiftModeType {

        /**
         * DRAW_SUCCESS and DRAW_FAIL carry the same label text as the same-named constants in
         * DrawCashModeType, but they belong to different types and never compare equal.
         */
        ENTRY_RECHARGE("点击余额"), ENTRY_RECHARGE_AUTO("余额不足"), FREE_GIFT("赠送免费礼物"), OPEN_GIFT_VIEW("收起礼物面板"),
        CLOSE_GIFT_VIEW("关闭礼物面板"), DRAW_SUCCESS("提现成功"), DRAW_FAIL("提现失败");

        private String label;

        MobileGiftModeType(String label) {
            this.label = label;
        }

    }

    // 提现模式事件统计
    public enum DrawCashModeType {

        /**
         * The 300 in CASH_SMALL exists only inside the label string; no constant in this class
         * holds it as a number.
         */
        CASH_BEGIN("提现操作"), CASH_SMALL("金额小于300"), CASH_NO_AMPLE("维C不足"), DRAW_SUCCESS("提现成功"), DRAW_FAIL(
                "提现失败");

        private String label;

        DrawCashModeType(String label) {
            this.label = label;
        }

        /**
         * Being final, this method can't be overridden by a constant-specific body, so every
         * constant returns exactly its constructor label.
         */
        public final String getLabel() {
            return label;
        }

    }

    // 完善账号模式事件统计
    public enum PerfectAccountModeType {

        /**
         * Covers the start, success and failure of an account edit, plus two validation failures:
         * a wrong bank card number and wrong bank branch details.
         */
        EDIT_BEGIN("填写资料"), EDIT_END("编辑成功"), EDIT_FAIL("编辑失败"), CARD_NUMBER_FAIL("银行账号有误"), BANK_ADDRESS_FAIL(
                "开户行信息有误");

        private String label;

        PerfectAccountModeType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 申请主播模式事件统计
    public enum AnchorModeType {

        /**
         * The validation failures for phone, ID card, email and agent ID come first, followed by
         * the video upload results and the begin, success and fail steps of the application.
         */
        MOBILE_FAIL("手机号码格式有误"), IDCARD_FAIL("身份证信息有误"), EMAIL_FAIL("邮箱格式有误"), AGENT_FAIL("经纪人ID有误"), VIDEO_UPLOAD_SUCCESS(
                "视频上传成功"), VIDEO_UPLOAD_FAIL("视频上传失败"), APPLY_BEGIN("申请主播"), APPLY_SUCCESS("申请成功"), APPLY_FAIL(
                "申请失败");

        private String label;

        AnchorModeType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 欢迎页操作事件统计
    public enum WelcomeActionType {

        /**
         * Each constant pairs a Chinese label with a lowercase ASCII key, and the seven keys are
         * distinct; QUIT and HOME tell an explicit quit apart from leaving through the Home key.
         */
        LOOK_AROUND("跳过", "lookaround"), LOGIN("注册登录", "login"), QQ_LOGIN("QQ登录", "qqlogin"), SINA_LOGIN("sina登录",
                "sinalogin"), FAST_REGISTER("3秒注册", "fastregister"), QUIT("退出", "quit"), HOME("Home键退出","home");

        private String label;
        /**
         * Set in the constructor alongside label and read only through getKey.
         */
        private String key;

        WelcomeActionType(String label, String key) {
            this.label = label;
            this.key = key;
        }

        public final String getLabel() {
            return label;
        }

        public final String getKey() {
            return key;
        }
    }

    // 直播间分享事件统计
    public enum RoomShareType {

        /**
         * One constant per share target from the room, ending with copying the room link.
         */
        QQ_SHARE("QQ分享"), QQ_ZONE_SHARE("QQ空间分享"), SINA_WEIBO_SHARE("Sina微博分享"), WECHAT_SHARE("微信分享"), WECHAT_FRIEND_SHARE(
                "微信朋友圈分享"), MEME_FRIEND("么么好友分享"), COPY_LINK("复制链接分享");

        private String label;

        RoomShareType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 支付方式事件统计
    public enum PayModeType {

        /**
         * These constant names use mixed case, so valueOf must match exactly: valueOf("Alipay")
         * works, but valueOf("ALIPAY") throws IllegalArgumentException.
         */
        Alipay("支付宝支付"), AlipayWeb("支付宝网页"), WechatPay("微信支付"), Tenpay("财付通支付"), PayPal("贝宝支付"), BankCard(
                "银联支付"), HandSet("手机话费充值"), HandSetCard("手机充值卡"), GameCard("游戏点卡"), ComputerPay("通过电脑充值");

        private String label;

        PayModeType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 用户来源事件统计
    public enum UserSource {

        /**
         * The label names the account source, such as Weibo, QQ, WeChat, Xiaomi, the official site or a
         * phone number.
         */
        SINA("新浪微博"), QQ("QQ互联"), WeiXin("微信登陆"), XIAOMI("小米登陆"), OFFICIAL("官网注册"), PHONE("手机注册");

        private String label;

        UserSource(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    // 购买和续费VIP事件统计
    public enum BuyVipStatus {
        /**
         * The eight constants come from buy or renew, times the normal or extreme tier, times
         * success or fail (2 × 2 × 2).
         */
        Success_Buy_Normal_Vip("购买VIP成功"),
        Fail_Buy_Normal_Vip("购买VIP失败"),
        Success_Renew_Normal_Vip("续费VIP成功"),
        Fail_Renew_Normal_Vip("续费VIP失败"),
        Success_Buy_Extreme_Vip("购买至尊VIP成功"),
        Fail_Buy_Extreme_Vip("购买至尊VIP失败"),
        Success_Renew_Extreme_Vip("续费至尊VIP成功"),
        Fail_Renew_Extreme_Vip("续费至尊VIP失败");

        private String label;

        BuyVipStatus(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    // 设置页点击事件统计
    public enum SettingsPageItem {
        MODIFY_PASSWORD("修改密码"),
        STAR_NOTIFY("开播提醒"),
        BROADCAST_TRACK("广播跑道"),
        GIFT_TRACK("礼物跑道"),
        ENTERY_MESSAGE("进场信息"),
        TEXT_MARQUEE("弹幕开关"),
        BEAUTY_CLOCK("美女闹钟"),
        APP_RECOMMEND("应用推荐"),
        ABOUT_MEME("关于么么直播"),
        LOGOUT("退出登录"),
        BIND_TELEPHONE("绑定手机号码"),
        VIP_HIDE("隐藏VIP"),
        GIFT_EFFECT("礼物特效开关"),
        MOUNT_EFFECT("座驾特效开关"),
        VIDEO_STREAM_EFFECT("视频流线路切换"),
        QUICK_MESAAGE("快捷消息"),

        /**
         * The last three rows cover friend settings: the blacklist, muting friend requests and
         * muting friend messages.
         */
        BLACKLIST("好友黑名单"),
        FRIEND_REQUEST_MUTE("好友请求静音"),
        FRIEND_MESSAGE_MUTE("好友消息静音");

        private String label;

        SettingsPageItem(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    // 榜单页点击事件统计
    public enum RankPage {
        /**
         * Four ranking tabs: stars, wealth, gift stars and wonder stars.
         */
        RANK_STAR("明星榜"), WEALTH_RANK("富豪榜"), GIFT_RANK("礼物之星"), WONDER_GIFT("奇迹之星");

        private String label;

        RankPage(String label) {
            this.label = label;
        }
    }

    /**
     * RECHARGE here and RECHARGE in LiveRoomPopMenuItem are separate constants of different types,
     * so they never compare equal.
     */
    public enum StarCoinCenterItem {
        AWARD_MISSION("有奖任务"),
        DAILY_ATTENDANCE("每日签到"),
        UPGRAD_VIP("特权VIP"),
        MOUNT_MALL("酷炫座驾"),
        RECHARGE_RECORD("充值记录"),
        RECHARGE("充值"),
        COST_RECORD("消费记录"),
        RECEIVE_GIFT_RECORD("收礼记录");

        private String label;

        StarCoinCenterItem(String label) {
            this.label = label;
        }

    }


    // 房间点击事件统计
    public enum LiveRoomPopMenuItem {
        FOCUS_STAR("关注主播"),
        STAR_ZONE("主播档案"),
        SHARE_LIVE("分享给朋友"),
        ADD_SHORTCUT("添加到桌面"),
        GIFT_PANEL("礼物面板"),
        SEND_FEATHER("送么么"),
        RECHARGE("充值"),
        STAR_COIN_CENTER("财富中心"),
        MODIFY_NICKNAME("修改昵称"),
        BROADCAST("广播"),
        SONG_ORDER("点歌"),
        WONDER_GIFT("奇迹礼物"),
        SETTINGS("设置"),
        SLOT_MACHINE_GAME("摇奖游戏"),
        ADVICE_ME("意见反馈"),
        ACCUSE_STAR("举报主播"),
        SEND_MESSAGE("发送消息"),
        SHOW_GIFT_MARKET("展示礼物弹窗");

        private String label;

        LiveRoomPopMenuItem(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 广场页点击事件统计
    public enum LivePlazaPage {
        /**
         * Every tab except RECENT_ROOM has a matching _MORE constant for its "more" entry.
         */
        ALL_ROOM("大厅"), ALL_ROOM_MORE("大厅更多"), HOT_ROOM("热门"), HOT_ROOM_MORE("热门更多"), LBS_ROOM("同城"), LBS_ROOM_MORE("同城更多"), RECENT_ROOM(
                "看过"), ROOM_LIST("房间"), ROOM_LIST_MORE("房间更多"),
        /**
         * The trailing comma followed by a lone semicolon is legal enum syntax; add new constants
         * before the semicolon.
         */
        ;

        private String label;

        LivePlazaPage(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

    // 直播间内置页点击事件统计
    public enum LiveRoomPageItem {

        /**
         * Covers the pages inside the live room plus MICRO_PHONE_ORDER for the mic queue; as in
         * LivePlazaPage, new constants go before the final semicolon.
         */
        DATA_CARD_PAGE("主播资料页"), MULTI_PAGE("综合信息页"), PUBLIC_CHAT_PAGE("公聊信息页"), PRIVATE_CHAT_PAGE("私聊信息页"), AUDIENCE_PAGE(
                "观众榜页"), MICRO_PHONE_ORDER("麦序"), ;

        private String label;

        LiveRoomPageItem(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

    }

}
