/*
 * Builds Request objects for a user-account web API covering profile edits, login and
 * registration, messages and reminders, missions, photos, payouts, star applications and bank
 * details. Each static method picks a base host from APIConfig, chooses GET or POST, sets the
 * endpoint path, attaches parameters and returns the Request without sending it. Most calls use
 * getApiHost, while login, registration, name, mobile and email checks, account info and captcha
 * calls use getUserApiUrl. ApplyStarParam and BankInfoParam carry the many fields for applyStar
 * and updateBank. Many methods also read the general parameter map entry under key "f" at build
 * time and send it as "qd".
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.AgentResult;
import com.welnotix.android.cloudapi.result.ApplyStatusResult;
import com.welnotix.android.cloudapi.result.BadgeResult;
import com.welnotix.android.cloudapi.result.BankInfoResult;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.cloudapi.result.BrokerStarsTotalResult;
import com.welnotix.android.cloudapi.result.CashRecordResult;
import com.welnotix.android.cloudapi.result.ExchangeRecordListResult;
import com.welnotix.android.cloudapi.result.FamilyCostInfoResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FirstChargeResult;
import com.welnotix.android.cloudapi.result.GeeTestInfoResult;
import com.welnotix.android.cloudapi.result.HornResult;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.MissionNumResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.cloudapi.result.NoticeListResult;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.cloudapi.result.RemindListResult;
import com.welnotix.android.cloudapi.result.ShieldStarLiveNoticeResult;
import com.welnotix.android.cloudapi.result.ShutupRoomCountResult;
import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.cloudapi.result.SocialInfoResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.UserMedalsResult;
import com.welnotix.android.cloudapi.result.WXAccessTokenResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.Map;

/**
 * 用户系统API客户端</br>
 * 此类提供与用户系统WEB API接口交互的方法集合
 */
public final class UserSystemAPI {

    private static final String TAG = UserSystemAPI.class.getSimpleName();

    /**
     * Mutable holder for a star application. applyStar reads every getter and adds a string field
     * only when TextUtils.isEmpty reports it non-empty, so a null or "" field keeps its key out of
     * the request entirely. liveType is a primitive int with no empty state, so it is always sent.
     */
    public static class ApplyStarParam {

        /**
         * Stays 0 until setLiveTypeDefault is called, which sets it to 2; applyStar sends
         * whichever value it holds as live_type, so a form built without that call sends 0.
         */
        private int liveType;

        private String sex;// 性别

        private String videoPath;// 视频路径

        private String realName;// 真实姓名

        private String qq;// qq

        private String tel;

        private String inviteCode;// 邀请码

        private String address;// 地址

        private String sfz;// 身份证号码

        private String email;// 邮箱

        /**
         * Sent by applyStar under the key "broker" when non-empty.
         */
        private String broker;

        /**
         * The bank fields below map one-to-one to the keys bank, bank_id, bank_user_name,
         * bank_location, bank_user_mobile and bank_user_sfz in applyStar.
         */
        private String bank;// 银行卡信息

        private String bankId;// 银行卡id

        private String bankUserName;// 银行卡姓名

        private String bankLocation;// 银行卡所在地

        private String bankUserMobile;// 银行卡注册手机号

        private String bankUserSfz;// 银行卡身份证号码

        public final String getBankUserSfz() {
            return this.bankUserSfz;
        }

        public final void setBankUserSfz(String bankUserSfz) {
            this.bankUserSfz = bankUserSfz;
        }

        public final String getBankUserMobile() {
            return this.bankUserMobile;
        }

        public final void setBankUserMobile(String bankUserMobile) {
            this.bankUserMobile = bankUserMobile;
        }

        public final int getLiveType() {
            return this.liveType;
        }

        /**
         * The only way to change liveType in this class; it always writes 2, so callers cannot
         * choose another value through this holder.
         */
        public final void setLiveTypeDefault() {
            this.liveType = 2;
        }

        public final String getSex() {
            return this.sex;
        }

        public final String getVideoPath() {
            return this.videoPath;
        }

        public final void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public final String getRealName() {
            return this.realName;
        }

        public final void setRealName(String realName) {
            this.realName = realName;
        }

        public final String getQq() {
            return this.qq;
        }

        public final String getTel() {
            return this.tel;
        }

        public final void setTel(String tel) {
            this.tel = tel;
        }

        public final String getInviteCode() {
            return this.inviteCode;
        }

        //邀请码
        public final void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getSfz() {
            return this.sfz;
        }

        // 身份证号码
        public final void setSfz(String sfz) {
            this.sfz = sfz;
        }

        public final String getEmail() {
            return this.email;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final String getBroker() {
            return this.broker;
        }

        public final void setBroker(String broker) {
            this.broker = broker;
        }

        public final String getBank() {
            return this.bank;
        }

        //银行卡信息
        public final void setBank(String bank) {
            this.bank = bank;
        }

        public final String getBankId() {
            return this.bankId;
        }

        //银行卡id
        public final void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public final String getBankUserName() {
            return this.bankUserName;
        }

        //银行卡姓名
        public final void setBankUserName(String bankUserName) {
            this.bankUserName = bankUserName;
        }

        public final String getBankLocation() {
            return this.bankLocation;
        }

        //银行卡所在地
        public final void setBankLocation(String bankLocation) {
            this.bankLocation = bankLocation;
        }

    }

    /**
     * Holder for the four values updateBank sends. Unlike applyStar, updateBank passes all four
     * getters to addParam with no emptiness check, so every key is added whatever the field holds.
     */
    public static class BankInfoParam {
        private String bank;// 银行名称
        private String bankLocation;// 银行卡所在地
        private String bankId;// 银行卡账号
        private String bankUserName;// 银行卡姓名

        public final String getBank() {
            return this.bank;
        }

        public final void setBank(String bank) {
            this.bank = bank;
        }

        public final String getBankLocation() {
            return this.bankLocation;
        }

        public final void setBankLocation(String bankLocation) {
            this.bankLocation = bankLocation;
        }

        public final String getBankId() {
            return this.bankId;
        }

        public final void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public final String getBankUserName() {
            return this.bankUserName;
        }

        public final void setBankUserName(String bankUserName) {
            this.bankUserName = bankUserName;
        }

    }

    /**
     * Token placement varies across this class: some methods add it as the access_token parameter,
     * as here, and others append it as a path segment. Keep each method's form as it is when
     * editing.
     */
    public static Request<MyGuardStarListResult> getMyGuardStarList(String accessToken) {
        return new GetMethodRequest<MyGuardStarListResult>(MyGuardStarListResult.class, APIConfig.getApiHost(), "user/guard_rooms").addParam("access_token", accessToken);
    }

    //发送私信
    public static Request<BaseResult> sendWhisper(String accessToken, long toId, long roomId, String msg) {
        // Besides the sender token, target user id, room id and message text, this adds
        // GeneralParameters.getFrom() as "from" and the "f" map entry as "qd"; it posts through
        // PostMethodRequestV2.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "whisper/add").addParam("access_token", accessToken)
                .addParam("to_id", toId).addParam("room_id", roomId).addParam("from", EnvironmentUtils.GeneralParameters.getFrom()).addParam("msg", msg).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取用户存档信息
     */
    public static Request<UserArchiveResult> getUserArchive(long idx) {
        // Takes no token; the user id is the only input and is appended as a path segment after
        // zone/user_info.
        return new GetMethodRequest<UserArchiveResult>(UserArchiveResult.class, APIConfig.getApiHost(), "zone/user_info").appendPath(idx);
    }

    /*
     * 获取用户信息
     */
    public static Request<UserInfoResult> getUserInfo(String token) {
        // The token goes in the path. qd receives the "f" map entry, then addParams copies the
        // whole general parameter map, so an "f" entry is sent under its own key as well; the app
        // version from EnvironmentUtils.Config is added last.
        return new GetMethodRequest<UserInfoResult>(UserInfoResult.class, APIConfig.getApiHost(), "user/info").appendPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f")).
                addParams(EnvironmentUtils.GeneralParameters.getParamMap()).addParam("version", EnvironmentUtils.Config.getVersion());
    }

    /*
     * 编辑所在地
     */
    public static Request<BaseResult> modifyCity(String token, String location) {
        // The location, constellation, gender, picture and nickname edits all POST to the same
        // user/edit endpoint with one field each; only the field name differs. modifyPic and
        // modifyNickName parse the reply as UserEditResult, the rest as BaseResult.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).addParam("location", location);
    }

    /*
     * 编辑星座
     */
    public static Request<BaseResult> modifyConstellation(String token, int constellation) {
        // The int is sent unchanged; no range check is done here.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).addParam("constellation", constellation);
    }

    /*
     * 编辑用户性别
     */
    public static Request<BaseResult> modifyGender(String token, int sex) {
        // sex is sent as an int here, while ApplyStarParam keeps sex as a String.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).addParam("sex", sex);
    }

    /*
     * 编辑头像
     */
    public static Request<UserEditResult> modifyPic(String token, String pic) {
        return new PostMethodRequestV2<UserEditResult>(UserEditResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).addParam("pic", pic);
    }

    /*
     * 编辑昵称
     */
    public static Request<UserEditResult> modifyNickName(String token, String nickName) {
        return new PostMethodRequestV2<UserEditResult>(UserEditResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).addParam("nick_name", nickName);
    }

    /*
     * 编辑进场信息及背景
     */
    public static Request<BaseResult> modifyEnterRoomName(String token, String info, int bg) {
        // Unlike the other profile edits this uses GET on its own endpoint, user/edit_enter_info,
        // sending the text as info and the background value as bg.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/edit_enter_info").addParam("access_token", token).addParam("info", info).addParam("bg", bg);
    }

    /*
     * 编辑坐标
     */
    public static Request<BaseResult> editCoordinate(String token, double x, double y, String title) {
        // Held as a raw Request so the optional address can be added after the builder chain ends;
        // x and y go out under the dotted keys coordinate.x and coordinate.y.
        Request request = new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/edit").addParam("access_token", token).
                addParam("coordinate.x", x).addParam("coordinate.y", y).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
        // address is added only when StringUtils.isEmpty reports title as not empty; otherwise
        // only the token, both coordinates and qd are sent.
        if (!StringUtils.isEmpty(title)) {
            request.addParam("address", title);
        }
        return request;
    }

    /*
     * 获取任务列表
     */
    public static Request<MissionListResult> getMissionList(String token) {
        // The token and then the fixed segment "2" are appended in that order after mission/list;
        // swapping the two calls changes the path.
        return new GetMethodRequest<MissionListResult>(MissionListResult.class, APIConfig.getApiHost(), "mission/list").appendPath(token).appendPath("2").addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 领取任务奖励
     */
    public static Request<BaseResult> getBonus(String token, String missionid) {
        // The token goes in the path, while the mission id goes as the mission_id query parameter.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "mission/award").appendPath(token).addParam("mission_id", missionid).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取收藏的明星列表
     */
    public static Request<FavStarListResult> getFavStarList(String token) {
        // Like getUserInfo, this copies the whole general parameter map and also sends its "f"
        // entry as qd.
        return new GetMethodRequest<FavStarListResult>(FavStarListResult.class, APIConfig.getApiHost(), "user/following_list").appendPath(token).addParams(EnvironmentUtils.GeneralParameters.getParamMap()).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取充值记录
     */
    public static Request<RechargeRecordListResult> getRechargeRecords(String token, int page, int size) {
        // page and size are passed through unchanged, with no bounds check in this method.
        return new GetMethodRequest<RechargeRecordListResult>(RechargeRecordListResult.class, APIConfig.getApiHost(), "user/pay_log").addParam("access_token", token).addParam("page", page).addParam("size", size).
                addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取兑换记录
     */
    public static Request<ExchangeRecordListResult> getExchangeRecords(String token, int page, int size) {
        // Same endpoint as getExchangeLog below, but this one parses ExchangeRecordListResult and
        // takes a caller-chosen int size, whereas getExchangeLog fixes size at 20 and parses
        // CashRecordResult.
        return new GetMethodRequest<ExchangeRecordListResult>(ExchangeRecordListResult.class, APIConfig.getApiHost(), "user/exchange_log").addParam("access_token", token).addParam("page", page).addParam("size", size).
                addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 兑换
     */
    public static Request<BaseResult> exchange(String token, int scoins) {
        // The amount is a path segment after the token rather than a query parameter.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/exchange").appendPath(token).appendPath(scoins).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 关注明星
     */
    public static Request<BaseResult> addFavStar(String token, long targetid) {
        // addFavStar and delFavStar differ only in endpoint name; in both the target id is
        // appended after the token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/add_following").appendPath(token).appendPath(targetid).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 取消关注明星
     */
    public static Request<BaseResult> delFavStar(String token, long targetid) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/del_following").appendPath(token).appendPath(targetid).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 获取大喇叭信息
     */
    public static Request<HornResult> getHornInfo(String token) {
        return new GetMethodRequest<HornResult>(HornResult.class, APIConfig.getApiHost(), "/user/horn_info").appendPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 点赞照片
     */
    public static Request<BaseResult> praisePhoto(String token, String path) {
        // The photo is identified by its storage path, sent under the "path" key also used by
        // addPhoto and deletePhoto.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "/photo/praise").appendPath(token).addParam("path", path).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    //抢沙发
    public static Request<BaseResult> grabSofa(int index, String token, long starId, long saveMoney) {
        // index is concatenated into the endpoint name, not sent as a parameter: index 3 yields
        // "live/grab_sofa3". Token, star id and saveMoney then follow as path segments in that
        // order.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/grab_sofa" + index).appendPath(token).appendPath(starId).appendPath(saveMoney).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> setVipHiding(String token, boolean hiding) {
        // The boolean becomes a numeric path segment: true appends 1, false appends 0.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/vip_hiding").appendPath(token).appendPath(hiding ? 1 : 0).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 通过替代方案登陆
     */
    public static Request<AccessTokenResult> qqLogin(String openid, String accessToken) {
        // Third-party logins go to the user API host and return AccessTokenResult. The argument
        // order is openid then accessToken, while the parameters are added access_token first;
        // this variant also sends a fixed app_id string.
        return new GetMethodRequest<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "thirdlogin/qq").addParam("access_token", accessToken)
                .addParam("openid", openid).addParam("app_id", "YOUR_QQ_APP_ID").addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<AccessTokenResult> xiaomiLogin(String accessToken, String macKey) {
        // Sends macKey as mac_key alongside the token.
        return new GetMethodRequest<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "thirdlogin/xiaomi").addParam("access_token", accessToken).addParam("mac_key", macKey).
                addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<AccessTokenResult> sinaWeiboLogin(String uid, String accessToken) {
        // Argument order is uid then accessToken; uid is sent under "uid".
        return new GetMethodRequest<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "thirdlogin/sina").addParam("access_token", accessToken).addParam("uid", uid)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<AccessTokenResult> weixinLogin(String openid, String accessToken) {
        // Same shape as qqLogin without the app_id parameter.
        return new GetMethodRequest<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "thirdlogin/weixin").addParam("access_token", accessToken).addParam("openid", openid)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取任务数量
     */
    public static Request<MissionNumResult> getMissionNum() {
        // Takes no token and adds no qd; the count comes from zone/mission_num alone.
        return new GetMethodRequest<MissionNumResult>(MissionNumResult.class, APIConfig.getApiHost(), "zone/mission_num");
    }

    /*
     * 打开彩蛋
     */
    public static Request<BaseResult> openEgg(String accessToken, long starId, int eggNumber) {
        // As in grabSofa, eggNumber is part of the endpoint name: eggNumber 1 gives "egg/open1".
        // Token and star id follow as path segments.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "egg/open" + eggNumber).appendPath(accessToken).appendPath(starId);
    }

    /*
     * 获取一个月内送礼花费记录
     */
    public static Request<ReceiveSendGiftRecordResult> getCostRecords(String accessToken, int page, int size, long starId) {
        // timeNow is the current time plus 86,400,000 ms, one day. The start below subtracts
        // 2,592,000,000 ms, thirty days, so a call made on day D asks for D−29 through D+1, both
        // formatted by DateUtils with mode 0 and a "-" separator.
        long timeNow = System.currentTimeMillis() + 86400000L;
        // type is fixed to send_gift, and the star id goes out under the key "lend".
        return new GetMethodRequest<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, APIConfig.getApiHost(), "user/cost_log").appendPath(accessToken)
                .addParam("page", page).addParam("size", size).addParam("stime", DateUtils.formatMillis(timeNow - 2592000000L, 0, "-"))
                .addParam("etime", DateUtils.formatMillis(timeNow, 0, "-")).addParam("type", "send_gift").addParam("lend", starId).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取经纪人星光榜
     */
    public static Request<BrokerStarsListResult> getBrokerStarList(String accessToken, int page, String stime, String etime, String _id) {
        // Page size is fixed at 50. stime and etime are sent as the caller's strings; no date
        // formatting happens here, unlike getCostRecords.
        return new GetMethodRequest<BrokerStarsListResult>(BrokerStarsListResult.class, APIConfig.getApiHost(), "broker/star_list").appendPath(accessToken).addParam("page", page).addParam("size", 50)
                .addParam("stime", stime).addParam("etime", etime).addParam("_id", _id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取经纪人统计数据
     */
    public static Request<BrokerStarsTotalResult> getBrokerStarTotal(String accessToken, String stime, String etime) {
        // Takes the same caller-formatted date strings as getBrokerStarList, with no paging.
        return new GetMethodRequest<BrokerStarsTotalResult>(BrokerStarsTotalResult.class, APIConfig.getApiHost(), "broker/star_total").appendPath(accessToken).addParam("stime", stime).addParam("etime", etime).
                addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取礼物记录
     */
    public static Request<ReceiveSendGiftRecordResult> getGiftRecords(String accessToken, int page, int size) {
        // Shares ReceiveSendGiftRecordResult with getCostRecords but uses user/gift_rec and
        // applies no date window or type filter.
        return new GetMethodRequest<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, APIConfig.getApiHost(), "user/gift_rec").appendPath(accessToken)
                .addParam("page", page).addParam("size", size).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * Page size is fixed at 50; only the page number varies.
     */
    public static Request<NoticeListResult> getNoticeList(String accessToken, int page) {
        return new GetMethodRequest<NoticeListResult>(NoticeListResult.class, APIConfig.getApiHost(), "msg/list").appendPath(accessToken).addParam("page", page).addParam("size", 50).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> deleteNotice(String accessToken, String _id) {
        // The id follows the token as a path segment, the same layout used by readNotice.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "msg/del").appendPath(accessToken).appendPath(_id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> readNotice(String accessToken, String _id) {
        // readNotice and markAllNoticesRead hit the same msg/mark_read endpoint; the only
        // difference is whether the id segment follows the token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "msg/mark_read").appendPath(accessToken).appendPath(_id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> markAllNoticesRead(String accessToken) {
        // Appends only the token, with no id segment; this is how it differs from readNotice.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "msg/mark_read").appendPath(accessToken).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<RemindListResult> getRemindList(String accessToken, int page) {
        // Same paging as getNoticeList: size fixed at 50.
        return new GetMethodRequest<RemindListResult>(RemindListResult.class, APIConfig.getApiHost(), "remind/list").appendPath(accessToken).addParam("page", page).addParam("size", 50).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> readRemind(String accessToken, String _id) {
        // readRemind and markAllRemindsRead mirror the notice pair: same remind/mark_read
        // endpoint, with or without the id segment.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "remind/mark_read").appendPath(accessToken).appendPath(_id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> markAllRemindsRead(String accessToken) {
        // Appends only the token, with no id segment; this is how it differs from readRemind.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "remind/mark_read").appendPath(accessToken).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> deleteRemind(String accessToken, String _id) {
        // The id follows the token as a path segment, as in readRemind.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "remind/del").appendPath(accessToken).appendPath(_id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> stopRemind(String accessToken, String _id) {
        // Appends token and then id to remind/set and sends nothing else besides qd.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "remind/set").appendPath(accessToken).appendPath(_id).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /*
     * 获取用户勋章
     */
    public static Request<UserBadgeResult> getUserBadge(long userid) {
        // A lookup by user id with no token, so it can be built for any user.
        return new GetMethodRequest<UserBadgeResult>(UserBadgeResult.class, APIConfig.getApiHost(), "zone/user_medal").appendPath(userid);
    }

    /*
     * 获取勋章列表
     */
    public static Request<BadgeResult> getBadgeList() {
        // Takes no arguments and sends no parameters.
        return new GetMethodRequest<BadgeResult>(BadgeResult.class, APIConfig.getApiHost(), "show/medals_list");
    }

    /*
     * 获取用户上的勋章
     */
    public static Request<UserMedalsResult> getUserMedals(long userid) {
        // Like getUserBadge, this takes only the user id as a path segment and no token.
        return new GetMethodRequest<UserMedalsResult>(UserMedalsResult.class, APIConfig.getApiHost(), "activitygift/user_medals").appendPath(userid);
    }

    /*
     * 获取上传token
     */
    public static Request<UploadTokenResult> getUploadToken(String access_token) {
        // Returns UploadTokenResult; getAccuseToken uses the same result type from
        // photo/accuse_token and adds qd.
        return new GetMethodRequest<UploadTokenResult>(UploadTokenResult.class, APIConfig.getApiHost(), "photo/token").addParam("access_token", access_token);
    }

    /*
     * 添加一张照片
     */
    public static Request<BaseResult> addPhoto(String access_token, String path, String photoTitle) {
        // type is fixed to the string "2"; the stored path and the title go as query parameters,
        // and the token goes in the path.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "photo/add").appendPath(access_token).addParam("type", "2").addParam("path", path).addParam("title", photoTitle);
    }

    /*
     * 删除一张照片
     */
    public static Request<BaseResult> deletePhoto(String access_token, String path) {
        // The photo is removed by its path, not by an id.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "photo/del").appendPath(access_token).addParam("path", path);
    }

    /*
     * 获取举报图片token
     */
    public static Request<UploadTokenResult> getAccuseToken(String access_token) {
        // Returns the same UploadTokenResult type as getUploadToken, from photo/accuse_token, and
        // adds qd.
        return new GetMethodRequest<UploadTokenResult>(UploadTokenResult.class, APIConfig.getApiHost(), "photo/accuse_token").addParam("access_token", access_token).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> checkUserName(String userName) {
        // The key is spelled "userName" here and in bindUserName, but register sends "username";
        // keys are case-sensitive strings, so keep each as written.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getUserApiUrl(), "register/checkname").addParam("userName", userName);
    }

    public static Request<AccessTokenResult> register(String userName, String password, String authCode, String sessionId) {
        // sessionId is sent as auth_key and authCode as auth_code, the same keys the four-argument
        // login uses.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "register/uname").addParam("username", userName).addParam("auth_key", sessionId).addParam("auth_code", authCode)
                .addParam("pwd", password);
    }

    public static Request<AccessTokenResult> register(String userName, String password, Map<String, Object> params) {
        // Any extra entries in params are added after username and pwd through addParams.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "register/uname").addParam("username", userName).addParam("pwd", password).addParams(params);
    }

    public static Request<AccessTokenResult> phoneRegister(String mobile, String smsCode, String email, String password) {
        // Posts to register/mobile with mobile, sms_code, email and pwd; unlike the name-based
        // register it carries no auth_key or auth_code.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "register/mobile").addParam("mobile", mobile).addParam("sms_code", smsCode).addParam("email", email).
                addParam("pwd", password);
    }

    public static Request<AccessTokenResult> login(String userName, String password) {
        // The user name is sent as login_name, not username as in register.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "login").addParam("login_name", userName).addParam("pwd", password);
    }

    public static Request<AccessTokenResult> login(String userName, String password, String authCode, String sessionId) {
        // This overload also sends sessionId as auth_key and authCode as auth_code.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "login").addParam("login_name", userName).addParam("pwd", password).addParam("auth_key", sessionId)
                .addParam("auth_code", authCode);
    }

    public static Request<AccessTokenResult> login(String userName, String password, Map<String, Object> params) {
        // Extra keys from params are added after login_name and pwd.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getUserApiUrl(), "login").addParam("login_name", userName).addParam("pwd", password).addParams(params);
    }

    public static Request<AccountStatusResult> getAccountStatus(String token) {
        // Uses the main API host, while getAccountInfo below uses the user API host.
        return new GetMethodRequest<AccountStatusResult>(AccountStatusResult.class, APIConfig.getApiHost(), "user/info_complete").addParam("access_token", token);
    }

    public static Request<AccountInfoResult> getAccountInfo(String token) {
        // Uses the user API host, unlike getAccountStatus just above.
        return new GetMethodRequest<AccountInfoResult>(AccountInfoResult.class, APIConfig.getUserApiUrl(), "show").addParam("access_token", token);
    }

    public static Request<BaseResult> checkMobile(String mobile) {
        // Sends only the number as "mobile", with no region flag, unlike sendSmsCode.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getUserApiUrl(), "register/checkmobile").addParam("mobile", mobile);
    }

    public static Request<SmsCodeResult> sendSmsCode(boolean isChina, String mobile, SmsCodeType type, Map<String, Object> params) {
        // Held as a raw Request so later parameters can be added conditionally; isChina is sent as
        // the literal string "true" or "false".
        Request request = new GetMethodRequest<SmsCodeResult>(SmsCodeResult.class, APIConfig.getUserApiUrl(), "authcode/new_send_mobile").addParam("mobile", mobile).addParam("china", isChina ? "true" : "false");
        // The three captcha values are copied only when params is non-null. Each is read with
        // Map.get, so a missing key hands null to addParam.
        if (params != null) {
            request.addParam("geetest_challenge", params.get("geetest_challenge"));
            request.addParam("geetest_validate", params.get("geetest_validate"));
            request.addParam("geetest_seccode", params.get("geetest_seccode"));
        }
        // SmsCodeType.NONE adds no type key at all; any other value sends type.getValue().
        if (type != SmsCodeType.NONE) {
            return request.addParam("type", type.getValue());
        } else {
            return request;
        }
    }

    public static Request<AccessTokenResult> findPassword(String mobile, String smsCode, String password) {
        // Goes to the main API host, unlike login and register, although it also parses
        // AccessTokenResult.
        return new PostMethodRequestV2<AccessTokenResult>(AccessTokenResult.class, APIConfig.getApiHost(), "public/find_pwd").addParam("mobile", mobile).addParam("sms_code", smsCode).addParam("pwd", password);
    }

    public static Request<AccessTokenResult> setPassword(String access_token, String pwdOld, String pwdNew) {
        // The only method here using PostMethodRequest. The endpoint and the token are both
        // appended as path segments, the two passwords go through addPostParam, and qd goes
        // through addParam.
        return new PostMethodRequest<AccessTokenResult>(AccessTokenResult.class, APIConfig.getApiHost()).appendPath("user/change_pwd").appendPath(access_token).addPostParam("oldpwd", pwdOld).addPostParam("newpwd", pwdNew)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> bindUserName(String access_token, String userName, String password) {
        // Token, userName and pwd are posted to user/bind_userName along with qd.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/bind_userName").addParam("access_token", access_token).addParam("userName", userName).addParam("pwd", password)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> bindMobile(String access_token, boolean isChina, String mobile, String smsCode) {
        // bindMobile and verifyMobile take the same arguments but differ in endpoint and in token
        // placement: path segment here, access_token parameter there.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/bind_mobile").appendPath(access_token).addParam("china", isChina ? "true" : "false").addParam("mobile", mobile).
                addParam("sms_code", smsCode).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<BaseResult> verifyMobile(String access_token, boolean isChina, String mobile, String smsCode) {
        // isChina is sent as the string "true" or "false", as in sendSmsCode.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/complete_mobile_info").addParam("access_token", access_token).addParam("china", isChina ? "true" : "false").
                addParam("mobile", mobile).addParam("sms_code", smsCode).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    public static Request<FamilyCostInfoResult> getFamilyCostInfo(String access_token) {
        return new GetMethodRequest<FamilyCostInfoResult>(FamilyCostInfoResult.class, APIConfig.getApiHost(), "user/family_cost_info").
                addParam("access_token", access_token).addParam("qd", EnvironmentUtils.GeneralParameters.getParamMap().get("f"));
    }

    /**
     * 家族消息推送状态
     */
    public static Request<FamilyInfoResult> getFamilyPushStatus(String access_token) {
        return new GetMethodRequest<FamilyInfoResult>(FamilyInfoResult.class, APIConfig.getApiHost(), "user/family_push_status").addParam("access_token", access_token);
    }

    /**
     * 关注数、粉丝数和好友数
     */
    public static Request<SocialInfoResult> getSocialInfo(String access_token) {
        return new GetMethodRequest<SocialInfoResult>(SocialInfoResult.class, APIConfig.getApiHost(), "user/social_info").addParam("access_token", access_token);
    }

    public static Request<ManageStarResult> getMyManageStarList(String access_token) {
        return new GetMethodRequest<ManageStarResult>(ManageStarResult.class, APIConfig.getApiHost(), "user/managed_rooms").addParam("access_token", access_token);
    }

    public static Request<BaseResult> removeMyManageStar(String access_token, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/del_managed_room").addParam("access_token", access_token).addParam("room_id", roomId);
    }

    public static Request<BaseResult> bindPushClientId(String access_token, String deviceToken) {
        // type is fixed to "1", and the device MAC from GeneralParameters.getMac() is added
        // alongside the push device token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "push/register").appendPath(access_token).addParam("device_token", deviceToken).addParam("type", "1").
                addParam("mac", EnvironmentUtils.GeneralParameters.getMac());
    }

    public static Request<WXAccessTokenResult> getWXAccessToken(String code, String appid, String secret) {
        // The only request here not based on APIConfig: it goes to a fixed external host with
        // grant_type authorization_code, and the caller supplies appid, secret and code.
        return new GetMethodRequest<WXAccessTokenResult>(WXAccessTokenResult.class, "https://api.weixin.qq.com", "sns/oauth2/access_token").addParam("appid", appid).addParam("secret", secret).addParam("code", code).addParam("grant_type", "authorization_code");
    }

    public static Request<SignGiftResult> signCheck(String access_token) {
        // signCheck and openSignChest both parse SignGiftResult, while getSignRecord parses
        // SignRecordResult.
        return new GetMethodRequest<SignGiftResult>(SignGiftResult.class, APIConfig.getApiHost(), "sign/check").addParam("access_token", access_token);
    }

    public static Request<SignRecordResult> getSignRecord(String access_token) {
        return new GetMethodRequest<SignRecordResult>(SignRecordResult.class, APIConfig.getApiHost(), "sign/record").addParam("access_token", access_token);
    }

    public static Request<SignGiftResult> openSignChest(String access_token) {
        return new GetMethodRequest<SignGiftResult>(SignGiftResult.class, APIConfig.getApiHost(), "sign/chest").addParam("access_token", access_token);
    }

    public static Request<BaseResult> setCurrentMmno(String access_token, long medalId) {
        // The medal id is sent under the key id1.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/set_curr_mmno").addParam("access_token", access_token).addParam("id1", medalId);
    }

    public static Request<BaseResult> recordStarRoomShare(String access_token, long roomId, int shareActionType) {
        // Room id and then share type are appended after the token in that order.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/m_share").appendPath(access_token).appendPath(roomId).appendPath(shareActionType);
    }

    public static Request<FirstChargeResult> getFirstCharge(String access_token) {
        return new GetMethodRequest<FirstChargeResult>(FirstChargeResult.class, APIConfig.getApiHost(), "user/first_charge").appendPath(access_token);
    }

    public static Request<CashRecordResult> getExchangeLog(String accessToken, long page) {
        // Page size is fixed at 20, passed as a long.
        return new GetMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiHost(), "user/exchange_log").addParam("access_token", accessToken).addParam("page", page).addParam("size", 20L);
    }

    public static Request<CashRecordResult> getWithdrawLog(String accessToken, long page) {
        // Same page and size layout as getExchangeLog, and also parsed as CashRecordResult.
        return new GetMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiHost(), "live/withdrawl_log").addParam("access_token", accessToken).addParam("page", page).addParam("size", 20L);
    }

    public static Request<CashRecordResult> withdraw(String accessToken, long mcoins) {
        // The amount is appended as a path segment after the token, and the reply is parsed as
        // CashRecordResult.
        return new GetMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiHost(), "live/withdrawl").appendPath(accessToken).appendPath(mcoins);
    }

    public static Request<BaseResult> applyStar(String accessToken, ApplyStarParam param) {
        // Held as a raw Request so each optional field can be added in its own step; the token is
        // appended to the path.
        Request request = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/apply").appendPath(accessToken);
        // Added unconditionally, so an unset liveType goes out as 0.
        request.addParam("live_type", param.getLiveType());
        // Each optional field uses TextUtils.isEmpty, which is true for null or length zero, so a
        // value of " " is still sent. The blocks below follow the same pattern, each with its own
        // snake_case key.
        if (!TextUtils.isEmpty(param.getSex())) {
            request.addParam("sex", param.getSex());
        }
        if (!TextUtils.isEmpty(param.getVideoPath())) {
            request.addParam("video_path", param.getVideoPath());
        }
        if (!TextUtils.isEmpty(param.getRealName())) {
            request.addParam("real_name", param.getRealName());
        }
        if (!TextUtils.isEmpty(param.getInviteCode())) {
            request.addParam("invite_code", param.getInviteCode());
        }
        if (!TextUtils.isEmpty(param.getQq())) {
            request.addParam("qq", param.getQq());
        }
        if (!TextUtils.isEmpty(param.getTel())) {
            request.addParam("tel", param.getTel());
        }
        if (!TextUtils.isEmpty(param.getAddress())) {
            request.addParam("address", param.getAddress());
        }
        if (!TextUtils.isEmpty(param.getSfz())) {
            request.addParam("sfz", param.getSfz());
        }
        if (!TextUtils.isEmpty(param.getEmail())) {
            request.addParam("email", param.getEmail());
        }
        if (!TextUtils.isEmpty(param.getBroker())) {
            request.addParam("broker", param.getBroker());
        }
        if (!TextUtils.isEmpty(param.getBank())) {
            request.addParam("bank", param.getBank());
        }
        if (!TextUtils.isEmpty(param.getBankId())) {
            request.addParam("bank_id", param.getBankId());
        }
        if (!TextUtils.isEmpty(param.getBankUserName())) {
            request.addParam("bank_user_name", param.getBankUserName());
        }
        if (!TextUtils.isEmpty(param.getBankLocation())) {
            request.addParam("bank_location", param.getBankLocation());
        }
        // The bank holder's identity number and mobile are added last; both are skipped when
        // empty, like every other string field.
        if (!TextUtils.isEmpty(param.getBankUserSfz())) {
            request.addParam("bank_user_sfz", param.getBankUserSfz());
        }
        if (!TextUtils.isEmpty(param.getBankUserMobile())) {
            request.addParam("bank_user_mobile", param.getBankUserMobile());
        }
        return request;
    }

    public static Request<ApplyStatusResult> getApplyStatus(String accessToken) {
        // Reads the application's status after applyStar, using the same token-in-path layout.
        return new GetMethodRequest<ApplyStatusResult>(ApplyStatusResult.class, APIConfig.getApiHost(), "user/apply_status").appendPath(accessToken);
    }

    public static Request<BankInfoResult> getBankInfo(String accessToken) {
        // Token in the path; the reply is parsed as BankInfoResult.
        return new GetMethodRequest<BankInfoResult>(BankInfoResult.class, APIConfig.getApiHost(), "user/bank_info").appendPath(accessToken);
    }

    public static Request<BaseResult> updateBank(String accessToken, BankInfoParam param) {
        // All four BankInfoParam values are added without emptiness checks, under the same bank
        // key names that applyStar uses.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/update_bank").appendPath(accessToken).addParam("bank", param.getBank()).addParam("bank_location", param.getBankLocation())
                .addParam("bank_id", param.getBankId()).addParam("bank_user_name", param.getBankUserName());
    }

    public static Request<GeeTestInfoResult> getGeeTestInfo() {
        // Takes no arguments; getGeeTestInfoForRoom hits the same endpoint and adds a token and
        // room id.
        return new GetMethodRequest<GeeTestInfoResult>(GeeTestInfoResult.class, APIConfig.getUserApiUrl(), "authcode/geettest");
    }

    public static Request<GeeTestInfoResult> getGeeTestInfoForRoom(String accessToken, long roomId) {
        // Same endpoint as getGeeTestInfo, with access_token and room_id added.
        return new GetMethodRequest<GeeTestInfoResult>(GeeTestInfoResult.class, APIConfig.getUserApiUrl(), "authcode/geettest").addParam("access_token", accessToken).addParam("room_id", roomId);
    }

    public static Request<BaseResult> validateUser(String accessToken, long roomId, long id, Map<String, Object> params) {
        // The caller's params map is merged after the fixed token, room_id and id keys.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getUserApiUrl(), "authcode/user_validate").addParam("access_token", accessToken).addParam("room_id", roomId).addParam("id", id).addParams(params);
    }

    public static Request<BaseResult> checkEmail(String email) {
        // Sends only the address as "email" to the user API host.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getUserApiUrl(), "register/checkemail").addParam("email", email);
    }

    public static Request<BaseResult> shutupRoom(String access_token, long room_id) {
        // Token and room id are appended as path segments in that order.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "manage/shutup_room").appendPath(access_token).appendPath(room_id);
    }

    public static Request<ShutupRoomCountResult> getShutupRoomCount(String access_token) {
        return new GetMethodRequest<ShutupRoomCountResult>(ShutupRoomCountResult.class, APIConfig.getApiHost(), "manage/shutup_room_count").appendPath(access_token);
    }

    public static Request<MyPrerogativeResult> getPrerogatives(String access_token) {
        // Token in the path; the reply is parsed as MyPrerogativeResult.
        return new GetMethodRequest<MyPrerogativeResult>(MyPrerogativeResult.class, APIConfig.getApiHost(), "privilege/list").appendPath(access_token);
    }

    public static Request<ShieldStarLiveNoticeResult> setStarLiveNotice(String access_token, long id, boolean status) {
        // status is passed to addParam as a boolean, whereas setVipHiding turns its boolean into 1
        // or 0 itself.
        return new GetMethodRequest<ShieldStarLiveNoticeResult>(ShieldStarLiveNoticeResult.class, APIConfig.getApiHost(), "user/notice").addParam("access_token", access_token).addParam("_id", id).addParam("status", status);
    }

    public static Request<ShieldStarLiveNoticeResult> getStarLiveNoticeStatus(String access_token, long id) {
        // Sends the same access_token and _id keys as setStarLiveNotice, without status.
        return new GetMethodRequest<ShieldStarLiveNoticeResult>(ShieldStarLiveNoticeResult.class, APIConfig.getApiHost(), "user/notice_status").addParam("access_token", access_token).addParam("_id", id);
    }

    public static Request<BaseResult> bindEmail(String access_token, String email) {
        // Token in the path; the address is sent as the email query parameter.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "user/bind_email").appendPath(access_token).addParam("email", email);
    }

    public static Request<AgentResult> getBrokerList() {
        // Takes no token or parameters and reads from the public broker_list endpoint.
        return new GetMethodRequest<AgentResult>(AgentResult.class, APIConfig.getApiHost(), "public/broker_list");
    }

}
