/*
 * Runs the user-account side of the app as a command module: registration, password and
 * third-party logins, and the refresh of profile, favourites, missions, family, friends, sign-in
 * and mount data from the cloud API. CommandCenter reaches the public methods through the name map
 * built in loadCommandMap. Each method enqueues a Request whose callback writes into Cache or
 * Preferences and reports back as a new Command, mostly tagged ModuleID.USER_SYSTEM, or as a
 * DataChangeNotification issue. Every login that gets user info back stores the token in Cache and
 * then calls onLoginSuccess, whose follow-up requests read that token. State shared across calls
 * lives in Cache, Preferences, the static SensorsConfig fields and lastFavStarRequestTime, which
 * throttles favourite-list refreshes.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.WXAccessTokenResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.FavStarOnlinePush;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserFeatherUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户控制模块
 *
 */
public final class UserSystemModule extends BaseModule {

    /** QQ联合登录AppId */
    public static final String QQ_UNION_LOGIN_APPID = "YOUR_QQ_APP_ID";

    /** {@inheritDoc} */
    @Override
    public final long timeOutInMills() {
        // Module timeout in milliseconds, 3750 ms or 3.75 seconds, given to BaseModule through
        // this override; how the base class applies it is decided there.
        return 3750L;
    }

    /** {@inheritDoc} */
    @Override
    protected final void loadCommandMap(final Map<CommandID, Method> map) throws NoSuchMethodException {
        // Binds each CommandID to a method of this module by name, so renaming a public method
        // here without changing its string breaks dispatch for that command; the signature
        // declares NoSuchMethodException for such a lookup. Several IDs share one name: REGISTER
        // and REGISTER_GEE_TEST both map to "register", and LOGIN, LOGIN_WITH_AUTH_CODE and
        // LOGIN_WITH_GEETEST all map to "login", names that have several overloads below.
        CommandMapBuilder.of(this, map)
                // 注册
                .register(CommandID.REGISTER, "register").register(CommandID.PHONE_REGISTER, "phoneRegister")
                .register(CommandID.REGISTER_GEE_TEST, "register")
                // 登录群
                .register(CommandID.LOGIN, "login").register(CommandID.LOGIN_BY_CACHE, "loginByCache")
                .register(CommandID.LOGIN_WHEN_APP_START, "loginWhenAppStart").register(CommandID.DO_DAY_LOGIN, "doDayLogin")
                .register(CommandID.QQ_LOGIN, "qqLogin").register(CommandID.WX_LOGIN, "doWXLogin").register(CommandID.XIAOMI_LOGIN, "xiaomiLogin")
                .register(CommandID.XIAOMI_USE_TOKEN_LOGIN, "useXiaoMiTokenLogin")
                .register(CommandID.SINA_LOGIN, "sinaLogin").register(CommandID.SINA_WEIBO_USE_TOKEN_LOGIN, "useSinaWeiboTokenLogin")
                .register(CommandID.LOGIN_WITH_AUTH_CODE, "login").register(CommandID.LOGIN_WITH_GEETEST, "login")
                // 其他群
                .register(CommandID.REQUEST_USER_INFO, "requestUserInfo").register(CommandID.REQUEST_BAG_GIFTS, "requestBagGifts")
                .register(CommandID.REQUEST_FAV_STAR_LIST, "requestFavoriteStars").register(CommandID.REQUEST_FAV_STAR_LIST_FORCE, "requestFavoriteStarsForce")
                .register(CommandID.REQUEST_MISSION, "requestMission").register(CommandID.REQUEST_MY_FAMILY,"requestMyFamily")
                .register(CommandID.ADD_FAV_STAR, "addFavoriteStar").register(CommandID.DEL_FAV_STAR, "delFavoriteStar")
                .register(CommandID.UPLOAD_USER_LOCATION, "uploadUserLocation").register(CommandID.MODIFY_NICKNAME, "modifyNickName").register(CommandID.MODIFY_MOUNT_NAME,"modifyMountName")
                .register(CommandID.MODIFY_ENTER_ROOM_NICKNAME, "modifyEnterRoomName")
                .register(CommandID.MODIFY_PIC, "modifyPic").register(CommandID.MODIFY_CITY, "modifyCity").register(CommandID.MODIFY_GENDER, "modifyGender").register(CommandID.MODIFY_CONSTELLATION, "modifyConstellation")
                .register(CommandID.REQUEST_ACCOUNT_INFO, "requestAccountInfo").register(CommandID.REQUEST_ACCOUNT_STATUS, "requestAccountStatus")
                .register(CommandID.REQUEST_RECHARGE_RECORDS, "requestRechargeRecords").register(CommandID.GET_BONUS, "getBonus").register(CommandID.ADD_FRIEND, "requestAddFriend")
                .register(CommandID.REQUEST_FRIEND_LIST, "requestFriendList").register(CommandID.GET_MY_MANAGE_STAR_LIST,"requestMyManageStarList").register(CommandID.REQUEST_MY_GUARD_STAR_LIST, "getMyGuardStarList").register(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR, "removeMyManageStar")
                .register(CommandID.REQUEST_SIGN_CHECK, "requestSignCheck").register(CommandID.REQUEST_SIGN_RECORD, "requestSignRecord").register(CommandID.REQUEST_SIGN_CHEST, "requestSignChest")
                .register(CommandID.REQUEST_SET_CUTE_NUM, "requestSetCuteNum").register(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD,"requestStarRoomShareRecord")
                .register(CommandID.UN_SET_MOUNT, "unSetMount").register(CommandID.SET_DEFAULT_MOUNT, "setDefaultMount")
                .register(CommandID.UN_LOCK_MOUNT, "unLockMount");
    }

    /**
     * 手机号码注册
     */
    public final void phoneRegister(final Context context, final String userName, final String registerCode, final String authCode, final String password) {
        // The four arguments go to UserSystemAPI.phoneRegister unchanged. Both callbacks end by
        // sending REGISTER_FINISHED with the result code, so a listener always hears back once per
        // attempt, whatever the outcome.
        final Request<AccessTokenResult> request = UserSystemAPI.phoneRegister(userName, registerCode, authCode, password);
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(final BaseResult baseResult) {
                // AppUtils.handleResultCode gets the code first, and the generic register_fail
                // toast is shown only when it returns false for that code.
                AccessTokenResult registerResult = (AccessTokenResult) baseResult;
                PromptUtils.dismissLoading();
                if (!AppUtils.handleResultCode(registerResult.getCode())) {
                    PromptUtils.showToast(R.string.register_fail);
                }
                // ISSUE_SMS_CODE_INVALID is raised on every failed registration, whatever the code
                // in the result.
                DataChangeNotification.getInstance().notifyIssue(IssueKey.ISSUE_SMS_CODE_INVALID);
                // On failure REGISTER_FINISHED carries only the code, with no result object, and
                // is sent after the loading prompt is closed and any toast is shown.
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(registerResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                AccessTokenResult registerResult = (AccessTokenResult) baseResult;
                // finishRegistration stores the new token and starts the user-info fetch; true
                // makes the later login count as UserSource.PHONE. REGISTER_FINISHED goes out
                // right after, before that fetch returns, so listeners can get it ahead of
                // LOGIN_FINISHED.
                finishRegistration(context, userName, password, registerResult, true);
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(registerResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }
        });
        // The register type is set when the request is enqueued, not when it succeeds, so it holds
        // the type of the last attempt even if that attempt failed.
        SensorsConfig.registerType = SensorsConfig.AccountType.PHONE_NUMBER.getLabel();
    }

    /**
     * 新用户注册
     */
    public final void register(final Context context, final String userName, final String password, final String vcode,
                               final String sid) {
        // Account registration with vcode and sid passed through to UserSystemAPI.register. The
        // callbacks do what phoneRegister's do, except that finishRegistration gets false, so the
        // login counts as UserSource.OFFICIAL.
        final Request<AccessTokenResult> request = UserSystemAPI.register(userName, password, vcode, sid);
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(final BaseResult baseResult) {
                AccessTokenResult accessTokenResult = (AccessTokenResult) baseResult;
                PromptUtils.dismissLoading();
                if (!AppUtils.handleResultCode(accessTokenResult.getCode())) {
                    PromptUtils.showToast(R.string.register_fail);
                }
                DataChangeNotification.getInstance().notifyIssue(IssueKey.ISSUE_SMS_CODE_INVALID);
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(accessTokenResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                AccessTokenResult accessTokenResult = (AccessTokenResult) baseResult;
                finishRegistration(context, userName, password, accessTokenResult, false);
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(accessTokenResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }
        });
        // Marks the attempt as CUSTOM_ACCOUNT at enqueue time, as phoneRegister does for
        // PHONE_NUMBER.
        SensorsConfig.registerType = SensorsConfig.AccountType.CUSTOM_ACCOUNT.getLabel();
    }

    /**
     * 新用户注册
     */
    public final void register(final Context context, final String userName, final String password, final Map<String, Object> registerAllParam) {
        // Same flow as the vcode overload, but every extra field travels in registerAllParam,
        // which is handed whole to UserSystemAPI.register. Both overloads carry the name that
        // REGISTER and REGISTER_GEE_TEST are mapped to.
        final Request<AccessTokenResult> request = UserSystemAPI.register(userName, password, registerAllParam);
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(final BaseResult baseResult) {
                AccessTokenResult accessTokenResult = (AccessTokenResult) baseResult;
                PromptUtils.dismissLoading();
                if (!AppUtils.handleResultCode(accessTokenResult.getCode())) {
                    PromptUtils.showToast(R.string.register_fail);
                }
                DataChangeNotification.getInstance().notifyIssue(IssueKey.ISSUE_SMS_CODE_INVALID);
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(accessTokenResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                AccessTokenResult accessTokenResult = (AccessTokenResult) baseResult;
                finishRegistration(context, userName, password, accessTokenResult, false);
                final Command command = new Command(CommandID.REGISTER_FINISHED, new CommonResult<>(accessTokenResult.getCode()));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }
        });
        // Set at enqueue time, like the other overload, so it is set even when the request later
        // fails.
        SensorsConfig.registerType = SensorsConfig.AccountType.CUSTOM_ACCOUNT.getLabel();
    }

    /**
     * 完成注册
     */
    private void finishRegistration(Context context, String userName, String password, AccessTokenResult accessTokenResult, boolean isPhoneRegister) {
        // The token goes into Cache first because the preference key two lines down is built from
        // Cache.getAccessToken(); with the steps swapped, the key would carry the previous token,
        // or none.
        Cache.setAccessToken(accessTokenResult.getData().getAccessToken());
        PromptUtils.dismissLoading();
        // Records a MobclickAgent event for the new registration, with the event id and label
        // given here.
        MobclickAgent.onEvent(context, "新注册用户三天内发言率", "新注册用户数");
        // The registration time is kept under "first_regedit_time" followed by the token; a token
        // "abc" gives the key "first_regedit_timeabc" with the current epoch milliseconds as its
        // value.
        Preferences.edit().putLong("first_regedit_time" + Cache.getAccessToken(), System.currentTimeMillis()).apply();

        // 拿取用户信息及验证accessToken
        final Request<UserInfoResult> request = UserSystemAPI.getUserInfo(accessTokenResult
                .getData().getAccessToken());
        // The user-info request checks that the new token works and supplies the user id under
        // which the login info entry is stored.
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // Merge into the saved login list: the list is created when Cache has none, the
                // entry is looked up by user id, and a new entry is put at index 0 only when no id
                // matched. A returning user therefore keeps a single entry in its old position,
                // and a new user shows first.
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                // 保存登录信息到登录信息缓存
                List<LoginInfo> loginInfos = Cache.getLoginInfos();
                if (loginInfos == null) {
                    loginInfos = new ArrayList<>();
                }
                LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
                if (loginInfo == null) {
                    loginInfo = new LoginInfo(userInfoResult);
                    loginInfos.add(0, loginInfo);
                }
                // The password is stored RC4-encrypted so that loginByCache can decrypt it and
                // sign in again when a saved token is refused.
                loginInfo.setEncryptPassword(SecurityUtils.RC4.encrypt(password));
                loginInfo.setUserName(userName);
                loginInfo.setAccessToken(accessTokenResult
                        .getData().getAccessToken());
                loginInfo.setUserInfoResult(userInfoResult);
                // The mutated list is written back to Cache, then the token is stored again before
                // onLoginSuccess, whose follow-up requests read it.
                Cache.setLoginInfos(loginInfos);
                Cache.setAccessToken(accessTokenResult.getData()
                        .getAccessToken());
                // Hands the rest of the login to onLoginSuccess; the source is PHONE for phone
                // registration and OFFICIAL otherwise.
                onLoginSuccess(userInfoResult, isPhoneRegister ? UmengConfig.UserSource.PHONE : UmengConfig.UserSource.OFFICIAL);
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // Registration worked but the user-info fetch did not: LOGIN_FINISHED carries the
                // failing code and result, and the register_and_login_fail toast follows. The
                // token already in Cache stays there.
                PromptUtils.dismissLoading();
                final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                        baseResult.getCode(), baseResult));
                CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                PromptUtils.showToast(R.string.register_and_login_fail);
            }
        });
    }

    /**
     * Password login: the request goes to loginWithRequest together with userName and password, so
     * both can be saved for a later loginByCache. SensorsConfig.loginAccount gets the user name at
     * enqueue time, before the outcome is known.
     */
    public final void login(final String userName, final String password) {
        final Request<AccessTokenResult> request = UserSystemAPI.login(userName, password);
        loginWithRequest(request, userName, password, UmengConfig.UserSource.OFFICIAL);
        SensorsConfig.loginAccount = userName;
    }

    /**
     * Overload that sends vcode and sid with the credentials; the rest of the path is the same as
     * the two-argument login.
     */
    public final void login(final String userName, final String password, final String vcode, final String sid) {
        final Request<AccessTokenResult> request = UserSystemAPI.login(userName, password, vcode, sid);
        loginWithRequest(request, userName, password, UmengConfig.UserSource.OFFICIAL);
        SensorsConfig.loginAccount = userName;
    }

    /**
     * Overload whose extra login fields travel in loginAllParam; same path and same saved
     * credentials as the other overloads.
     */
    public final void login(final String userName, final String password, final Map<String, Object> loginAllParam) {
        final Request<AccessTokenResult> request = UserSystemAPI.login(userName, password, loginAllParam);
        loginWithRequest(request, userName, password, UmengConfig.UserSource.OFFICIAL);
        SensorsConfig.loginAccount = userName;
    }

    /**
     * Two-step login: code, appId and secret are first exchanged for an access token and an open
     * id. Both callbacks call handleWXLoginResult, so what happens next depends only on whether a
     * token came back, not on which callback fired.
     */
    public final void doWXLogin(String code, String appId, String secret) {
        Request<WXAccessTokenResult> result = UserSystemAPI.getWXAccessToken(code, appId, secret);
        result.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                WXAccessTokenResult result = (WXAccessTokenResult) baseResult;
                handleWXLoginResult(result);
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                WXAccessTokenResult result = (WXAccessTokenResult) baseResult;
                handleWXLoginResult(result);
            }

            private void handleWXLoginResult(WXAccessTokenResult result) {

                // No token means the exchange failed: the loading prompt closes, a toast is shown,
                // and LOGIN_FINISHED carries only the code, without the result object that other
                // failure paths attach.
                if (StringUtils.isEmpty(result.getAccessToken())) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast("微信登录失败，请重试!");
                    Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                            result.getCode()));
                    CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                } else {
                    // With a token, the open id and token go to UserSystemAPI.weixinLogin.
                    // userName and password are null, so loginWithRequest keeps no password and
                    // sets the saved user name to null, and loginByCache then has nothing to fall
                    // back on for this entry.
                    loginWithRequest(UserSystemAPI.weixinLogin(result.getOpenId(),result.getAccessToken()), null, null, UmengConfig.UserSource.WeiXin);
                    SensorsConfig.loginAccount = SensorsConfig.AccountType.WEIXIN.getLabel();
                }
            }
        });
    }

    public final void qqLogin(final Activity activity) {
        // A Tencent instance is created from QQ_UNION_LOGIN_APPID on each call, and logout is
        // called on it before login starts. The outcome comes back through the IUiListener, and
        // only onComplete goes on to the server login.
        final Tencent tencent = Tencent.createInstance(QQ_UNION_LOGIN_APPID, activity);
        tencent.logout(activity);
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The reply is parsed from its string form; optString yields an empty string for a
                // missing openid or access_token, and those values are still sent to
                // UserSystemAPI.qqLogin. When o is null or the JSON does not parse, nothing more
                // happens here and no LOGIN_FINISHED is sent.
                if (o != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        String openId = jsonObject.optString("openid");
                        String accessToken = jsonObject.optString("access_token");
                        loginWithRequest(UserSystemAPI.qqLogin(openId, accessToken), null, null, UmengConfig.UserSource.QQ);
                        SensorsConfig.loginAccount = SensorsConfig.AccountType.QQ.getLabel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Error and cancel only close the loading prompt; neither sends LOGIN_FINISHED.
                PromptUtils.dismissLoading();
            }

            @Override
            public void onCancel() {
                PromptUtils.dismissLoading();
            }
        });
    }

    /**
     * Starts the Xiaomi OAuth flow with an empty Bundle and the caller's client id, redirect URI
     * and request code. No token is handled here; useXiaoMiTokenLogin, bound to
     * XIAOMI_USE_TOKEN_LOGIN, takes the open id and token to finish the login.
     */
    public final void xiaomiLogin(final Activity activity, final Long clientId, final String redirectUri, final Integer redirectCode) {
        Bundle extras = new Bundle();
        XiaomiOAuthorize.startGetAccessToken(activity, clientId, redirectUri, extras, redirectCode);
    }

    /**
     * Finishes a Xiaomi sign-in through loginWithRequest with null credentials, so the saved entry
     * gets no password and a null user name; the source is XIAOMI.
     */
    public final void useXiaoMiTokenLogin(final String openId, final String accessToken) {
        final Request<AccessTokenResult> request = UserSystemAPI.xiaomiLogin(openId, accessToken);
        loginWithRequest(request, null, null, UmengConfig.UserSource.XIAOMI);
        SensorsConfig.loginAccount = SensorsConfig.AccountType.XIAOMI.getLabel();
    }

    /**
     * Sina Weibo sign-in from uid and token: same token-only path as the Xiaomi login, with source
     * SINA.
     */
    public final void useSinaWeiboTokenLogin(final String uid, final String accessToken) {
        final Request<AccessTokenResult> tokenResultRequest = UserSystemAPI.sinaWeiboLogin(uid, accessToken);
        loginWithRequest(tokenResultRequest, null, null, UmengConfig.UserSource.SINA);
        SensorsConfig.loginAccount = SensorsConfig.AccountType.SINA_WEIBO.getLabel();
    }

    /**
     * Unlike useSinaWeiboTokenLogin, this takes a token that is already issued and goes straight
     * to the user-info fetch, skipping the token exchange. Success merges the token into the login
     * list; failure sends LOGIN_FINISHED, and an ACCESS_TOKEN_EXPIRED code also triggers
     * UserUtils.handleInvalidLogin.
     */
    public final void sinaLogin(final String accessToken) {
        final Request<UserInfoResult> request = UserSystemAPI.getUserInfo(accessToken);
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                UmengConfig.UserSource userSource = UmengConfig.UserSource.SINA;
                PromptUtils.dismissLoading();

                // 发送登录命令
                final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                        userInfoResult.getCode(), userInfoResult));
                CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                // handleInvalidLogin runs only for ACCESS_TOKEN_EXPIRED and only after
                // LOGIN_FINISHED has been dispatched; other codes end with the command alone.
                if (userInfoResult.getCode() == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()) {
                    UserUtils.handleInvalidLogin();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                List<LoginInfo> loginInfos = Cache.getLoginInfos();
                if (loginInfos == null) {
                    loginInfos = new ArrayList<>();
                }
                LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
                if (loginInfo == null) {
                    loginInfo = new LoginInfo(userInfoResult);
                    loginInfos.add(0, loginInfo);
                }
                // Only the token and user info are replaced; the entry's saved user name and
                // encrypted password stay as they were.
                loginInfo.setAccessToken(accessToken);
                loginInfo.setUserInfoResult(userInfoResult);
                Cache.setLoginInfos(loginInfos);
                Cache.setAccessToken(accessToken);
                // The token is copied into the result as well because onLoginSuccess caches the
                // result itself through Cache.setUserInfo.
                userInfoResult.setAccessToken(accessToken);
                onLoginSuccess(userInfoResult, UmengConfig.UserSource.SINA);
            }
        });
    }

    /**
     * Signs in again from a saved LoginInfo by checking its stored token with a user-info fetch.
     * On success the entry is refreshed and onLoginSuccess runs with source OFFICIAL.
     */
    public final void loginByCache(final LoginInfo loginInfo) {
        final Request<UserInfoResult> utsignRequest = UserSystemAPI.getUserInfo(loginInfo
                .getAccessToken());
        utsignRequest.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                // 登录信息含用户名密码时，通过用户名密码重新登录
                if (!StringUtils.isEmpty(loginInfo.getUserName()) && !StringUtils.isEmpty(loginInfo.getEncreptPassword())) {
                    UserSystemModule.this.login(loginInfo.getUserName(), SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()));
                } else {
                    // Without saved credentials this failure is handled as in loginWhenAppStart:
                    // the loading prompt closes, LOGIN_FINISHED is sent, and an expired token
                    // triggers handleInvalidLogin.
                    UmengConfig.UserSource userSource = UmengConfig.UserSource.OFFICIAL;
                    PromptUtils.dismissLoading();
                    // 发送登录命令
                    final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                            userInfoResult.getCode(), userInfoResult));
                    CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                    if (userInfoResult.getCode() == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()) {
                        UserUtils.handleInvalidLogin();
                    }
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                // The token must be read here, because the next lines declare a local loginInfo
                // that hides the parameter; after that point loginInfo means the entry found in
                // Cache, not the one passed in.
                final String accessToken = loginInfo.getAccessToken();
                List<LoginInfo> loginInfos = Cache.getLoginInfos();
                if (loginInfos == null) {
                    loginInfos = new ArrayList<>();
                }
                LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
                if (loginInfo == null) {
                    loginInfo = new LoginInfo(userInfoResult);
                    loginInfos.add(0, loginInfo);
                }
                loginInfo.setAccessToken(accessToken);
                loginInfo.setUserInfoResult(userInfoResult);
                Cache.setLoginInfos(loginInfos);
                Cache.setAccessToken(accessToken);
                userInfoResult.setAccessToken(accessToken);
                onLoginSuccess(userInfoResult, UmengConfig.UserSource.OFFICIAL);
            }
        });
    }

    /**
     * Start-up login from a saved token. It has no password fallback: a refused token only ends in
     * LOGIN_FINISHED, plus handleInvalidLogin when the code is ACCESS_TOKEN_EXPIRED.
     */
    public final void loginWhenAppStart(final String accessToken) {
        final Request<UserInfoResult> utsignRequest = UserSystemAPI.getUserInfo(accessToken);
        utsignRequest.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                UmengConfig.UserSource userSource = UmengConfig.UserSource.OFFICIAL;
                PromptUtils.dismissLoading();

                // 发送登录命令
                final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                        userInfoResult.getCode(), userInfoResult));
                CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                if (userInfoResult.getCode() == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()) {
                    UserUtils.handleInvalidLogin();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                List<LoginInfo> loginInfos = Cache.getLoginInfos();
                if (loginInfos == null) {
                    loginInfos = new ArrayList<>();
                }
                LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
                if (loginInfo == null) {
                    loginInfo = new LoginInfo(userInfoResult);
                    loginInfos.add(0, loginInfo);
                }
                // The token comes from the argument, since a user-info fetch returns no new token.
                loginInfo.setAccessToken(accessToken);
                loginInfo.setUserInfoResult(userInfoResult);
                Cache.setLoginInfos(loginInfos);
                Cache.setAccessToken(accessToken);
                userInfoResult.setAccessToken(accessToken);
                onLoginSuccess(userInfoResult, UmengConfig.UserSource.OFFICIAL);
            }
        });
    }

    /**
     * A failed token request of a login: the progress closes and LOGIN_FINISHED carries the code.
     */
    static void handleFailure(final AccessTokenResult result) {
        // Closes the loading prompt before the command is sent, matching the inline failure
        // callbacks of the login paths.
        PromptUtils.dismissLoading();
        final Command command = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(result.getCode(), result));
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

    /**
     * A failed user info request of a login: the progress closes and LOGIN_FINISHED carries the code.
     */
    static void handleFailure(final UserInfoResult result) {
        PromptUtils.dismissLoading();
        final Command command = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(result.getCode(), result));
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
        // Only an expired token leads to handleInvalidLogin; any other code ends with
        // LOGIN_FINISHED alone.
        if (result.getCode() == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()) {
            UserUtils.handleInvalidLogin();
        }
    }

    /**
     * Finishes a login with account and password: both are kept in the login info cache (the
     * password encrypted) so that a later start can sign in again with them.
     */
    static void completeLogin(final UserSystemModule module, final UserInfoResult userInfoResult, final String accessToken,
                              final String account, final String credential, final UmengConfig.UserSource userSource) {
        // Same merge as the loginWithRequest success path: the list is created if missing, the
        // entry is looked up by user id, and a new entry is put at index 0.
        List<LoginInfo> loginInfos = Cache.getLoginInfos();
        if (loginInfos == null) {
            loginInfos = new ArrayList<>();
        }
        LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
        if (loginInfo == null) {
            loginInfo = new LoginInfo(userInfoResult);
            loginInfos.add(0, loginInfo);
        }
        // An empty credential leaves any encrypted password already stored in place, while account
        // always overwrites the saved user name, null included.
        if (!StringUtils.isEmpty(credential)) {
            loginInfo.setEncryptPassword(SecurityUtils.RC4.encrypt(credential));
        }
        loginInfo.setUserName(account);
        loginInfo.setAccessToken(accessToken);
        loginInfo.setUserInfoResult(userInfoResult);
        Cache.setLoginInfos(loginInfos);
        // The token goes into Cache before onLoginSuccess so that its follow-up requests use it.
        Cache.setAccessToken(accessToken);
        userInfoResult.setAccessToken(accessToken);
        module.onLoginSuccess(userInfoResult, userSource);
    }

    /**
     * Finishes a login that has only a token (third-party sign-in): no account or password is kept.
     */
    static void completeLoginBasic(final UserSystemModule module, final UserInfoResult userInfoResult, final String accessToken,
                                   final UmengConfig.UserSource userSource) {
        // Token-only variant: an existing entry keeps its user name and encrypted password, and
        // only the token and user info are replaced.
        List<LoginInfo> loginInfos = Cache.getLoginInfos();
        if (loginInfos == null) {
            loginInfos = new ArrayList<>();
        }
        LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
        if (loginInfo == null) {
            loginInfo = new LoginInfo(userInfoResult);
            loginInfos.add(0, loginInfo);
        }
        loginInfo.setAccessToken(accessToken);
        loginInfo.setUserInfoResult(userInfoResult);
        Cache.setLoginInfos(loginInfos);
        Cache.setAccessToken(accessToken);
        userInfoResult.setAccessToken(accessToken);
        module.onLoginSuccess(userInfoResult, userSource);
    }

    /**
     * True while the activity can still show a dialog.
     */
    static boolean isActivityAlive(final Activity activity) {
        // A null activity counts as not alive, as does one that is finishing.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Epoch milliseconds of the last successful add or delete of a favourite; it starts at 0, so
     * the first refresh is never throttled. requestFavoriteStars skips the network call within
     * 30000 ms of it.
     */
    private long lastFavStarRequestTime;
    private final static String TAG = UserSystemModule.class.getSimpleName();

    /**
     * Shared two-stage login: the token request comes first, then a user-info fetch with that
     * token, then the login-list merge and onLoginSuccess. A failure at either stage closes the
     * loading prompt and sends LOGIN_FINISHED with that stage's code and result; this path never
     * calls handleInvalidLogin.
     */
    private void loginWithRequest(final Request<AccessTokenResult> request, final String userName, final String password, final UmengConfig.UserSource userSource) {
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(final BaseResult baseResult) {
                PromptUtils.dismissLoading();
                // 发送登录命令
                final Command command = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(baseResult.getCode(), baseResult));
                CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                final AccessTokenResult accessTokenResult = (AccessTokenResult) baseResult;
                // The token is taken from the result's data object; the user-info request below is
                // the only check that it works.
                final String accessToken = accessTokenResult.getData().getAccessToken();
                final Request<UserInfoResult> utsignRequest = UserSystemAPI.getUserInfo(accessToken);

                utsignRequest.enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        final UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                        // 保存登录信息到登录信息缓存
                        List<LoginInfo> loginInfos = Cache.getLoginInfos();
                        if (loginInfos == null) {
                            loginInfos = new ArrayList<>();
                        }
                        LoginInfo loginInfo = UserUtils.findLoginInfo(loginInfos, userInfoResult.getData().getId());
                        if (loginInfo == null) {
                            loginInfo = new LoginInfo(userInfoResult);
                            loginInfos.add(0, loginInfo);
                        }
                        // The password is stored only when non-empty, so a token-only login (null
                        // password) keeps a password saved by an earlier login of the same user.
                        // The user name has no such check and is overwritten, with null for
                        // third-party logins.
                        if (!StringUtils.isEmpty(password)) {
                            loginInfo.setEncryptPassword(SecurityUtils.RC4.encrypt(password));
                        }
                        loginInfo.setUserName(userName);
                        loginInfo.setAccessToken(accessToken);
                        loginInfo.setUserInfoResult(userInfoResult);
                        Cache.setLoginInfos(loginInfos);
                        // The token is stored in Cache only after the user info arrives, and
                        // before onLoginSuccess, whose follow-up requests read it through
                        // UserUtils.
                        Cache.setAccessToken(accessToken);
                        userInfoResult.setAccessToken(accessToken);
                        onLoginSuccess(userInfoResult, userSource);

                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // Here the token was issued but the user-info fetch failed; the token is
                        // not written to Cache on this path.
                        UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                        PromptUtils.dismissLoading();
                        // 发送登录失败命令
                        final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                                userInfoResult.getCode(), userInfoResult));
                        CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);
                    }
                });
            }
        });
    }

    /**
     * Common end of every successful login: it switches the user, rebinds crash and push identity,
     * caches the user info, fires the follow-up requests, and then announces LOGIN_FINISHED and
     * the related commands. Callers must have put the new token in Cache first, because the
     * follow-up requests and the IM check read it from there.
     */
    final void onLoginSuccess(final UserInfoResult userInfoResult, final UmengConfig.UserSource userSource) {
        // Account switch: when another user is logged in, clearUserData(false) wipes that user's
        // data. The token the caller just saved is read first and put back afterwards in case the
        // wipe removed it. For example, logged in as 100 with a result for 200, the data is
        // cleared; with a result for 100 nothing is cleared.
        if (UserUtils.isLoggedIn() && (UserUtils.getUserId() != userInfoResult.getData().getId())) {
            final String accessToken = Cache.getAccessToken();

            UserUtils.clearUserData(false);
            if (!StringUtils.isEmpty(accessToken)) {
                Cache.setAccessToken(accessToken);
            }
        }
        // 绑定用户id
        CrashReport.setUserId(userInfoResult.getData().getId() + ":" + userInfoResult.getData().getNickName());

        // The push client id is cached under push_client_id. When it is empty, the id from
        // PushAgent is fetched and stored, even if that value is empty too, in which case the bind
        // below is skipped.
        String pushCid = Preferences.getStringPref("push_client_id", null);
        LogUtils.debug("Jordan", "pushCid1 :" + pushCid);
        if (TextUtils.isEmpty(pushCid)) {
            pushCid = PushAgent.getInstance(BaseApplication.getInstance()).getRegistrationId();
            LogUtils.debug(TAG, "device_token:" + pushCid);
            LogUtils.debug("Jordan", "pushCid2 :" + pushCid);
            Preferences.edit().putString("push_client_id", pushCid).apply();
        }
        LogUtils.debug(TAG, "pushCid:" + pushCid);
        LogUtils.debug(TAG, "UserUtils.hasAccessToken():" + UserUtils.hasAccessToken());
        // Binds the push id to the account only when both the id and a token exist; enqueue(null)
        // gives no callback, so the outcome is ignored.
        if (!StringUtils.isEmpty(pushCid) && UserUtils.hasAccessToken()) {
            UserSystemAPI.bindPushClientId(UserUtils.getAccessToken(), pushCid).enqueue(null);
        }
        // 取消所有的羽毛请求和定时器
        UserFeatherUtils.cancelFeatherRequest();

        // 缓存用户信息
        Cache.setUserInfo(userInfoResult);

        // 开始羽毛请求和定时器
        UserFeatherUtils.scheduleFeatherRequest();

        // The user's labels become the cached favourite tag list.
        Cache.setFavTagList(userInfoResult.getData().getLabels());
        //请求我守护的主播
        getMyGuardStarList();
        //请求我管理的主播
        requestMyManageStarList();
        //请求账户状态
        requestAccountStatus();
        //获取账户信息
        requestAccountInfo();
        //上传用户地理位置
        uploadUserLocation();
        //登录时请求背包礼物
        requestBagGifts();
        // 更新收藏列表
        requestFavoriteStars();
        // 更新任务列表
        requestMission();
        //请求我的家族
        requestMyFamily();
        //好友列表
        requestFriendList();
        //获取签到天数
        requestSignRecord(true);
        // 每日登陆
        doDayLogin(userInfoResult.getData().getId());
        // The follow-up calls above only enqueue requests, so LOGIN_FINISHED below goes out before
        // any of them answers, and listeners cannot count on their caches being filled yet.
        PromptUtils.dismissLoading();
        // 发送登录命令
        final Command myCommand = new Command(CommandID.LOGIN_FINISHED, new CommonResult<>(
                userInfoResult.getCode(), userInfoResult));
        // The login command carries the success code and the user info, and
        // REQUEST_USER_INFO_SUCCESS follows it.
        CommandCenter.getInstance().execute(myCommand, ModuleID.USER_SYSTEM);

        Command command = new Command(CommandID.REQUEST_USER_INFO_SUCCESS);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);

        // 请求我收藏的家族房间列表
        command = new Command(CommandID.REQUEST_MY_FAV_FAMILY_ROOM_LIST);
        // The family-room request is sent without a module id, unlike the commands before it.
        CommandCenter.getInstance().execute(command);

        // 登录成功后连接IM的WebSocket
        if (!StringUtils.isEmpty(Cache.getAccessToken())) {
            Command imcommand = new Command(CommandID.CONNECT_IM_SOCKET);
            CommandCenter.getInstance().execute(imcommand);
        }
        // Records the login-success event with MobclickAgent, carrying the source label passed in
        // by the caller.
        Map<String , String> map = new HashMap<>();
        map.put("用户登录状态","操作成功");
        map.put("用户来自",userSource.getLabel());
        MobclickAgent.onEvent(BaseApplication.getInstance(),"用户登录注册状态",map);
        // For a positive user id, the Sensors anonymous id is reset when it differs from the id as
        // a string, and trackSignUp then links the id. For example, anonymous "xyz" with user 200
        // is reset before signing up "200"; anonymous "200" is left alone. Any exception is
        // printed and swallowed after the login work above is done.
        try{
            if(UserUtils.getUserId() > 0){
                String anonymousId = SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).getAnonymousId();
                if(StringUtils.isNotEmpty(anonymousId)){
                    if(!StringUtils.isEqual(anonymousId,""+UserUtils.getUserId())){
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).resetAnonymousId();
                    }
                }
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).trackSignUp(""+UserUtils.getUserId());
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取得我守护的主播列表
     */
    public final void getMyGuardStarList() {
        // Runs only with a token. Success caches the list; both outcomes send
        // REQUEST_MY_GUARD_STAR_LIST_FINISH with the code and result, so listeners tell the
        // outcomes apart by the code.
        if(UserUtils.hasAccessToken()){
            Request<MyGuardStarListResult> request = UserSystemAPI.getMyGuardStarList(UserUtils.getAccessToken());
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    MyGuardStarListResult result = (MyGuardStarListResult) baseResult;
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    MyGuardStarListResult result = (MyGuardStarListResult) baseResult;
                    Cache.setMyGuardStars(result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 刷新当前用户的用户信息 */
    public final void requestUserInfo() {
        // The token is captured once, so the result is tagged with the token it was fetched with.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            Request<UserInfoResult> utsignRequest = UserSystemAPI.getUserInfo(accessToken);
            utsignRequest.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                    // On failure the code goes to handleResultCode and REQUEST_USER_INFO_FAIL is
                    // sent with no payload.
                    AppUtils.handleResultCode(userInfoResult.getCode());
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO_FAIL), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    UserInfoResult userInfoResult = (UserInfoResult) baseResult;
                    // The old info is read before Cache.setUserInfo replaces it, so
                    // LevelUtils.checkUpgrade can compare the old level with the new one.
                    UserInfoResult oldUserInfo = UserUtils.getUserInfo();
                    userInfoResult.setAccessToken(accessToken);
                    Cache.setUserInfo(userInfoResult);
                    LevelUtils.checkUpgrade(oldUserInfo, userInfoResult);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * 请求背包礼物
     */
    public final void requestBagGifts() {
        // Runs only with a token; a failure is ignored, leaving the cached bag as it was, and
        // success replaces the cache and sends REQUEST_BAG_GIFTS_SUCCESS.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<BagGiftResult> bagGiftRequest = GiftAPI.getBagGifts(accessToken);
            bagGiftRequest.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    BagGiftResult bagGiftResult = (BagGiftResult) baseResult;
                    Cache.setBagGiftList(bagGiftResult);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS_SUCCESS), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 刷新当前用户的收藏列表 */
    public final void requestFavoriteStars() {
        // The plain refresh is not forced, so it is subject to the 30-second throttle.
        requestFavoriteStars(false);
    }

    /**
     * Forced refresh that ignores the throttle, bound to REQUEST_FAV_STAR_LIST_FORCE.
     */
    public final void requestFavoriteStarsForce() {
        requestFavoriteStars(true);
    }

    /**
     * 刷新当前用户的收藏列表，距上次添加或删除收藏30s内不重新请求
     *
     * @param isForce 是否强制请求
     */
    public final void requestFavoriteStars(final boolean isForce) {
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            // Throttle: within 30000 ms of the last add or delete, no request is made, the cached
            // list with its local edits stands, and SUCCESS is sent with 1000 as the extra
            // argument. For example, an add at t=10000 and a refresh at t=35000 differ by 25000,
            // so the fetch is skipped; at t=41000 the gap is 31000 and the fetch runs.
            if (!isForce && (System.currentTimeMillis() - this.lastFavStarRequestTime) <= 30000) {
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS), ModuleID.USER_SYSTEM, 1000);
            } else {
                final Request<FavStarListResult> request = UserSystemAPI.getFavStarList(accessToken);
                request.enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        FavStarListResult result = (FavStarListResult) baseResult;
                        // A failed fetch passes the code and freeze time to
                        // handleResultCodeWithTime, unregisters the favourite online push, and
                        // sends REQUEST_FAV_STAR_LIST_FAIL.
                        AppUtils.handleResultCodeWithTime(result.getCode(), result.getFreezeTime());
                        FavStarOnlinePush.getInstance(BaseApplication.getInstance()).unregister();
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FAIL), ModuleID.USER_SYSTEM);
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        FavStarListResult result = (FavStarListResult) baseResult;
                        if (result != null) {
                            // Sorting, flagging, caching and the push refresh run as a task
                            // through TaskScheduler, and SUCCESS is sent from that task once the
                            // cache holds the new list.
                            TaskScheduler.execute(new Runnable() {
                                @Override
                                public void run() {
                                    result.getData().sort();
                                    List<FavStar.StarInfo> favStarList = result.getData()
                                            .getStarInfoList();
                                    for (int i = 0; i < favStarList.size(); i++) {
                                        FavStar.Room room = favStarList.get(i).getRoom();
                                        // A room is flagged for the end-of-live review when it has
                                        // an end time and either no start time or an end later
                                        // than its start. For example, start 20:00 and end 22:00
                                        // gives true; start 21:00 and end 20:00, live again, gives
                                        // false.
                                        if (room.getLiveEndTime() != null && (room.getLiveStartTime() == null || room.getLiveEndTime().getTime() > room.getLiveStartTime().getTime())) {
                                            room.setShowEndLiveReview(true);
                                        }
                                    }
                                    Cache.setFavStarList(result);
                                    AppUtils.cacheFavStars(result);
                                    // The push is registered and refreshed after the list is
                                    // cached, so it works from the new list.
                                    FavStarOnlinePush.getInstance(BaseApplication.getInstance()).register();
                                    FavStarOnlinePush.getInstance(BaseApplication.getInstance()).onRefresh(false);
                                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS), ModuleID.USER_SYSTEM);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Without a token the list request fails at once; SUCCESS is never sent, and FAIL is
            // given the extra argument 1000.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FAIL), ModuleID.USER_SYSTEM, 1000);
        }
    }

    /** 添加收藏 */
    public final void addFavoriteStar(final Context context, final Long starId, final String starName, final String imageUrl, final String fullImageUrl, final Integer visitorCount, final Integer followers, final Boolean isLive, final Finance finance) {
        // Runs only with a token. On success the star is added to the local list instead of
        // fetching the list again, and the timestamp is set first so that a non-forced refresh
        // within 30 s keeps this local insert.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            UserSystemAPI.addFavStar(accessToken, starId).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    lastFavStarRequestTime = System.currentTimeMillis();
                    // 插入本地收藏列表
                    FavStarListResult favStarListResult = Cache.getFavStarList();
                    // When nothing is cached, an empty result with a new FavStar is built so the
                    // insert below has a list to work on.
                    if (favStarListResult == null) {
                        favStarListResult = new FavStarListResult();
                        favStarListResult.setData(new FavStar());
                        favStarListResult.getData().sort();
                    }

                    // The local room is built from the call's arguments; both id and starId get
                    // starId.
                    FavStar.Room room = new FavStar.Room();
                    room.setNickName(starName);
                    room.setPic(imageUrl);
                    room.setFinance(finance);
                    room.setIsLive(isLive);
                    room.setStarId(starId);
                    room.setId(starId);
                    room.setPicUrl(fullImageUrl);
                    room.setVisitorCount(visitorCount);
                    room.setFollowers(followers);

                    FavStar.StarInfo starInfo = new FavStar.StarInfo();
                    starInfo.setRoom(room);

                    List<FavStar.StarInfo> favStarList = favStarListResult.getData().getStarInfoList();
                    // The new star goes to the front of the list; there is no check for a
                    // duplicate entry.
                    favStarList.add(0, starInfo);

                    Cache.setFavStarList(favStarListResult);

                    // 更新本地收藏列表
                    AppUtils.cacheFavStars(favStarListResult);
                    // The success toast is indented with seven copies of the space string: three
                    // double spaces plus one single.
                    String space = context.getString(R.string.space);
                    String doubleSpace = space + space;
                    PromptUtils.showToast(doubleSpace + doubleSpace + doubleSpace + space + context.getString(R.string.focus_star_success));
                    // Missions are refreshed only when none are cached or the completed map has no
                    // add_following entry.
                    final MissionListResult missionResult = Cache.getMissionList();
                    if (missionResult == null || missionResult.getData().getCompletedMission().get("add_following") == null) {
                        requestMission();
                    }
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.ADD_FOLLOWING_SUCCESS);
                    CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR_SUCCESS, starId), ModuleID.USER_SYSTEM);

                    // 请求直播间免费礼物信息
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO, UserUtils.getAccessToken()));

                    //添加收藏 神策 notice 事件
                    try {
                        // Sensors "notice" event: roomId is sent with the star id's value,
                        // user_memeid only for a positive user id, and videoChannel only when it
                        // is set; any exception is printed and the rest of the success handling is
                        // unaffected.
                        JSONObject jsonObject = new JSONObject();
                        if (UserUtils.getUserId() > 0) {
                            jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        }
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("starName", starName);
                        jsonObject.put("starId", String.valueOf(starId));
                        jsonObject.put("roomId", String.valueOf(starId));
                        if (!TextUtils.isEmpty(SensorsConfig.videoChannel)) {
                            jsonObject.put("videoChannel", SensorsConfig.videoChannel);
                        }
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("notice", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // The focus_star_fail toast is always shown; internet_error is shown as well
                    // when handleResultCode returns false.
                    PromptUtils.showToast(R.string.focus_star_fail);
                    if (!AppUtils.handleResultCode(result.getCode())) {
                        PromptUtils.showToast(R.string.internet_error);
                    }
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.ADD_FOLLOWING_FAIL);
                    CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR_FAIL, starId), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 删除收藏 */
    public final void delFavoriteStar(final Long starId) {
        // This method checks the token only for null, while the add path also rejects an empty
        // token.
        if (UserUtils.getAccessToken() != null) {
            UserSystemAPI
                    .delFavStar(UserUtils.getAccessToken(), starId)
                    .enqueue(new RequestCallback<BaseResult>() {

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            lastFavStarRequestTime = System
                                    .currentTimeMillis();
                            // 取收藏列表用于更新
                            FavStarListResult favStarListResult = Cache.getFavStarList();
                            if (favStarListResult != null) {
                                // Matching entries are removed by index; starId.longValue() makes
                                // the test a numeric comparison rather than a comparison of Long
                                // objects.
                                for (int i = 0; i < favStarListResult.getData()
                                        .getStarInfoList().size(); i++) {
                                    if (favStarListResult.getData()
                                            .getStarInfoList().get(i)
                                            .getRoom().getStarId() == starId.longValue()) {
                                        favStarListResult.getData()
                                                .getStarInfoList().remove(i);
                                    }
                                }
                                Cache.setFavStarList(favStarListResult);
                                // 更新本地收藏列表
                                AppUtils.cacheFavStars(favStarListResult);
                            }
                            // The toast, the DEL_FAVORITE_STAR issue and the success command run
                            // even when no list was cached.
                            PromptUtils.showToast(R.string.unfocus_star_success);
                            DataChangeNotification.getInstance().notifyIssue(IssueKey.DEL_FAVORITE_STAR);
                            CommandCenter.getInstance().execute(new Command(CommandID.DEL_FAV_STAR_SUCCESS, starId), ModuleID.USER_SYSTEM);
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // unfocus_star_fail is always shown; internet_error is added only when
                            // handleResultCode returns false and the result reports that the
                            // server could not be reached.
                            PromptUtils.showToast(R.string.unfocus_star_fail);
                            if (!AppUtils.handleResultCode(result.getCode())) {
                                if (result.isUnableConnectServer()) {
                                    PromptUtils.showToast(R.string.internet_error);
                                }
                            }
                            CommandCenter.getInstance().execute(new Command(CommandID.DEL_FAV_STAR_FAIL, starId), ModuleID.USER_SYSTEM);
                        }

                    });
        }
    }

    /**
     * 刷新任务列表
     */
    public final void requestMission() {
        // Runs only with a token. Success removes the sign-in task, reorders the missions,
        // recounts them, caches the result and sends MISSION_CHANGE; failure passes the code to
        // handleResultCode and sends REQUEST_MISSION_FAILED.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            Request<MissionListResult> request = UserSystemAPI.getMissionList(accessToken);
            request.enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    MissionListResult missionListResult = (MissionListResult) baseResult;
                    AppUtils.handleResultCode(missionListResult.getCode());
                    final Command command = new Command(CommandID.REQUEST_MISSION_FAILED);
                    CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    MissionListResult missionListResult = (MissionListResult) baseResult;
                    // 处理顺序
                    Map<String, Integer> srcCompletedMap = missionListResult.getData().getCompletedMission();
                    List<MissionListResult.Data.Mission> srcMissions = missionListResult.getData().getMissions();
                    // 移除签到任务
                    for(MissionListResult.Data.Mission mission : srcMissions){
                        if(mission.getId().equals("sign_daily")){
                            srcMissions.remove(mission);
                            break;
                        }
                    }
                    Map<String, Integer> desCompletedMap = new HashMap<String, Integer>();
                    List<MissionListResult.Data.Mission> availableMissions = new ArrayList<>(srcMissions.size());
                    List<MissionListResult.Data.Mission> uncompletedMissions = new ArrayList<>(srcMissions.size());
                    List<MissionListResult.Data.Mission> finishedMissions = new ArrayList<>(srcMissions.size());
                    // Each mission is sorted by its entry in the completed map: value 0 means
                    // available, any other value means finished, and no entry means uncompleted.
                    // With missions A, B, C and the map {A:1, B:0}, the new order is B, C, A and
                    // each count is 1. Map entries with no listed mission are left out of the new
                    // map.
                    for (MissionListResult.Data.Mission mission : srcMissions) {
                        boolean isFound = false;
                        for (String id : srcCompletedMap.keySet()) {
                            if (id.equals(mission.getId())) {
                                if (srcCompletedMap.get(id) == 0) {
                                    availableMissions.add(mission);
                                } else {
                                    finishedMissions.add(mission);
                                }
                                desCompletedMap.put(id, srcCompletedMap.get(id));
                                isFound = true;
                            }
                        }
                        if (!isFound) {
                            uncompletedMissions.add(mission);
                        }
                    }
                    // The list is rebuilt in place so the cached result holds the new order:
                    // available, then uncompleted, then finished.
                    srcMissions.clear();
                    srcMissions.addAll(availableMissions);
                    srcMissions.addAll(uncompletedMissions);
                    srcMissions.addAll(finishedMissions);
                    missionListResult.getData().setCompletedMission(desCompletedMap);
                    missionListResult.getData().setUncompletedCount(uncompletedMissions.size());
                    missionListResult.getData().setAvailableCount(availableMissions.size());
                    missionListResult.getData().setFinishCount(finishedMissions.size());

                    // 处理结束
                    Cache.setMissionList(missionListResult);
                    final Command command = new Command(CommandID.MISSION_CHANGE);
                    CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * 取得我的家族
     */
    public final void requestMyFamily() {
        // Runs only when logged in. With no family in the cached user info, the cached MY_FAMILY
        // entry is removed; otherwise the family is fetched by its id.
        if (UserUtils.isLoggedIn()) {
            Family family = UserUtils.getUserInfo().getData().getFamily();
            if (family != null) {
                Request<FamilyInfoResult> request = FamilyAPI.getFamilyInfo(family.getFamilyId());
                request.enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        FamilyInfoResult myFamily = (FamilyInfoResult) baseResult;
                        if (myFamily != null && myFamily.getData() != null) {
                            // The chief leader is tagged 1 and every other leader 2 before
                            // caching, so later readers can tell the two ranks apart.
                            if (myFamily.getData().getBigLeader() != null) {
                                myFamily.getData().getBigLeader().setLeaderTag(1);
                            }
                            if(myFamily.getData().getLeaders() != null){
                                for (int i = 0; i < myFamily.getData().getLeaders().size(); i++) {
                                    myFamily.getData().getLeaders().get(i).setLeaderTag(2);
                                }
                            }
                            Cache.setMyFamily(myFamily);
                            CommandCenter.getInstance().execute(new Command(CommandID.MY_FAMILY_CHANGE), ModuleID.USER_SYSTEM);

                            // The family push status is fetched only after the family info
                            // succeeds and only with a token; both outcomes send
                            // REQUEST_MY_FAMILY_PUSH_STATUS_FINISH with the code and result.
                            if (UserUtils.hasAccessToken()) {
                                UserSystemAPI.getFamilyPushStatus(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                                    @Override
                                    public void onRequestFailure(BaseResult baseResult) {
                                        FamilyInfoResult result = (FamilyInfoResult) baseResult;
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAMILY_PUSH_STATUS_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
                                    }

                                    @Override
                                    public void onRequestSuccess(BaseResult baseResult) {
                                        FamilyInfoResult result = (FamilyInfoResult) baseResult;
                                        Cache.setMyFamilyPushStatus(result.getData().getFamilyPushStatus());
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAMILY_PUSH_STATUS_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);

                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                Cache.remove(ObjectCacheID.MY_FAMILY);
            }
        }
    }

    /** 每日登陆 */
    public final void doDayLogin(final Long userId) {
        // Keeps a per-user map from user id to the start of the day, in epoch milliseconds, of the
        // last daily-login call; the call goes out only when that stored day is before today, so
        // at most once per user per day. The day is recorded as soon as the request is enqueued,
        // without waiting for a reply.
        Map<Long, Long> dayLoginMap = Cache.getDayLogin();
        if (dayLoginMap == null) {
            dayLoginMap = new HashMap<>();
        }

        long lastDayLoginTime = ReflectUtils.instantiateOrDefault(
                dayLoginMap.get(userId), Long.class);
        long today = DateUtils.startOfDay(System.currentTimeMillis()).getTime();
        if (lastDayLoginTime < today) {
            String accessToken = UserUtils.getAccessToken();
            // Without a token nothing is recorded, so the next call on the same day tries again.
            if (!StringUtils.isEmpty(accessToken)) {
                PublicAPI.dayLogin(accessToken).enqueue(null);
                dayLoginMap.put(userId, today);
                Cache.setDayLogin(dayLoginMap);
            }
        }
    }

    /** 修改昵称 */
    public final void modifyNickName(final String nickName) {
        // Runs only with a token; the third CommonResult value names the edited field: 1 nickname
        // or enter-room name, 2 picture, 3 gender, 4 city, 5 constellation. An ERROR_GENERAL reply
        // with nicknameFlag 0 or 1 is treated as success: the name is applied locally and the code
        // is rewritten to SUCCESS. Flags 2 and 3 only show a toast and send no command, and any
        // other code sends the command with its failing code.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyNickName(UserUtils.getAccessToken(), nickName).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(final BaseResult baseResult) {
                    final UserEditResult result = (UserEditResult) baseResult;
                    if (result.getCode() == ResultCode.ERROR_GENERAL.getCode()) {
                        if (result.getNicknameFlag() == 0 || result.getNicknameFlag() == 1) {
                            UserUtils.getUserInfo().getData().setNickName(nickName);
                            Cache.refreshUserInfo();
                            Cache.updateNickName(nickName);
                            result.setCode(ResultCode.SUCCESS.getCode());

                            CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 1)), ModuleID.USER_SYSTEM);
                        } else {
                            if (result.getNicknameFlag() == 2) {
                                PromptUtils.showToast(R.string.edit_username_limited);
                            } else if (result.getNicknameFlag() == 3) {
                                PromptUtils.showToast(R.string.edit_username_manual_review);
                            }
                        }
                    } else {
                        CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 1)), ModuleID.USER_SYSTEM);
                    }
                }

                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    final UserEditResult result = (UserEditResult) baseResult;
                    // On success the name is changed in the cached user info object, then
                    // Cache.refreshUserInfo and Cache.updateNickName run.
                    UserUtils.getUserInfo().getData().setNickName(nickName);
                    Cache.refreshUserInfo();
                    Cache.updateNickName(nickName);
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 1)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 开启坐骑 */
    public final void unLockMount(final Long mountId) {
        // Runs only with a token. Success shows a toast and sends UN_LOCK_MOUNT_SUCCESS with the
        // mount id; failure sends no command and shows internet_error only when handleResultCode
        // returns false.
        if (UserUtils.hasAccessToken()) {
            ShopAPI.unlockMount(UserUtils.getAccessToken(), mountId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast("座驾开启成功");
                    CommandCenter.getInstance().execute(new Command(CommandID.UN_LOCK_MOUNT_SUCCESS,mountId),ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    if(!AppUtils.handleResultCode(baseResult.getCode())){
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }
            });
        }
    }

    /** 设置坐骑默认 */
    public final void setDefaultMount(final Long mountId) {
        // Same shape as unLockMount, ending in SET_DEFAULT_MOUNT_SUCCESS with the mount id.
        if (UserUtils.hasAccessToken()) {
            ShopAPI.setDefaultMount(UserUtils.getAccessToken(), mountId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast("已启用座驾！");
                    CommandCenter.getInstance().execute(new Command(CommandID.SET_DEFAULT_MOUNT_SUCCESS,mountId),ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    if(!AppUtils.handleResultCode(baseResult.getCode())){
                        PromptUtils.showToast(R.string.internet_error);
                    }

                }
            });
        }
    }

    /** 停用坐骑 */
    public final void unSetMount() {
        // With no mount left in use, the success command carries -1L in place of a mount id.
        if (UserUtils.hasAccessToken()) {
            ShopAPI.unsetMount(UserUtils.getAccessToken()).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast("已停用座驾！");
                    CommandCenter.getInstance().execute(new Command(CommandID.UN_SET_MOUNT_SUCCESS,-1L),ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    if(!AppUtils.handleResultCode(baseResult.getCode())){
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }
            });
        }
    }

    /** 修改坐骑名 */
    public final void modifyMountName(final String mountName,final Long mountId){
        // The success command carries the new name, and the failure toast shows only when
        // handleResultCode returns false.
        if (UserUtils.hasAccessToken()) {
            ShopAPI.modifyMountName(UserUtils.getAccessToken(), mountName,mountId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast("设置新座驾昵称成功！");
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MODIFY_MOUNT_NAME_SUCCESS,mountName), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    if(!AppUtils.handleResultCode(baseResult.getCode())){
                        PromptUtils.showToast("设置新座驾昵称失败！");
                    }
                }
            });
        }
    }


    /** 修改进房名 */
    public final void modifyEnterRoomName(final String enterRoomName,final Integer enterRoomNameBg,final Integer showResult) {
        // The local name and background change only on success. showResult 1 adds the toast and,
        // on success, UPLOAD_USER_INFO_FINISH with type 1; any other value leaves the update
        // silent.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyEnterRoomName(UserUtils.getAccessToken(), enterRoomName,enterRoomNameBg).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(final BaseResult result) {
                    UserUtils.getUserInfo().getData().setEnterRoomName(enterRoomName);
                    UserUtils.getUserInfo().getData().setEnterRoomNameBg(enterRoomNameBg);
                    Cache.refreshUserInfo();
                    if (showResult == 1) {
                        PromptUtils.showToast(R.string.modify_enter_room_name_success);
                        CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 1)), ModuleID.USER_SYSTEM);
                    }
                }

                @Override
                public void onRequestFailure(final BaseResult result) {
                    if (showResult == 1) {
                        PromptUtils.showToast(R.string.modify_enter_room_name_failure);
                    }
                }
            });
        }
    }

    /** 修改头像 */
    public final void modifyPic(final String picUrl) {
        // Both outcomes attach a new Data holding picUrl, so listeners of UPLOAD_USER_INFO_FINISH
        // with type 2 get the URL either way; only success refreshes the cached user info.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyPic(UserUtils.getAccessToken(), picUrl).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(final BaseResult baseResult) {
                    UserEditResult result = (UserEditResult) baseResult;
                    result.setmData(new UserEditResult.Data());
                    result.getmData().setPic_url(picUrl);
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 2)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    UserEditResult result = (UserEditResult) baseResult;
                    Cache.refreshUserInfo();
                    result.setmData(new UserEditResult.Data());
                    result.getmData().setPic_url(picUrl);
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(result.getCode(), result, 2)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 修改性别 */
    public final void modifyGender(final Integer gender) {
        // Only success refreshes the cached user info; both outcomes send UPLOAD_USER_INFO_FINISH
        // with type 3 and the result's code.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyGender(UserUtils.getAccessToken(), gender).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    Cache.refreshUserInfo();
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 3)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 3)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * Changes the city; same shape as modifyGender, with type 4 in UPLOAD_USER_INFO_FINISH.
     */
    public final void modifyCity(final String city) {
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyCity(UserUtils.getAccessToken(), city).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    Cache.refreshUserInfo();
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 4)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 4)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * Changes the constellation; same shape as modifyGender, with type 5 in
     * UPLOAD_USER_INFO_FINISH.
     */
    public final void modifyConstellation(final Integer constellationId) {
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.modifyConstellation(UserUtils.getAccessToken(), constellationId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    Cache.refreshUserInfo();
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 5)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<>(baseResult.getCode(), baseResult, 5)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * 上传地址信息
     */
    public final void uploadUserLocation() {
        // A new BDLBSManager is created on each call and marked as locating before it starts. The
        // isLocating check below drops fixes that arrive after locating was stopped, so at most
        // one location is uploaded per call.
        final BDLBSManager locationManager = new BDLBSManager(BaseApplication.getInstance());
        locationManager.setLocating(true);
        locationManager.startLocating(new BDLocationListener() {
            @Override
            public final void onReceiveLocation(BDLocation bdLocation) {
                if (locationManager.isLocating()) {
                    if (BDLBSManager.isValidLocation(bdLocation)) {
                        final String accessToken = UserUtils.getAccessToken();
                        if (!StringUtils.isEmpty(accessToken)) {
                            UserSystemAPI.editCoordinate(accessToken,
                                    bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getAddrStr()).enqueue(new RequestCallback() {
                                @Override
                                public void onRequestFailure(BaseResult baseResult) {
                                    // 数据请求失败无需操作，定位成功后不关心
                                }

                                @Override
                                public void onRequestSuccess(BaseResult baseResult) {
                                    // 只要定位成功，无需关心接口如何调用，防止重复刷接口
                                }
                            });
                        }

                        // Stopping sits inside the validity check, so invalid fixes keep locating
                        // going until a valid one arrives; without a token a valid fix still stops
                        // locating, with nothing uploaded.
                        locationManager.stopLocating();
                        locationManager.setLocating(false);
                    }
                }
            }
        });
    }

    /**
     * Runs only with a token. Success caches the account info and sends
     * REQUEST_ACCOUNT_INFO_SUCCESS; failure sends REQUEST_ACCOUNT_INFO_FAIL; both carry the code
     * and result.
     */
    public final void requestAccountInfo() {
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<AccountInfoResult> request = UserSystemAPI.getAccountInfo(accessToken);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    AccountInfoResult accountInfoResult = (AccountInfoResult) baseResult;
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.REQUEST_ACCOUNT_INFO_FAIL, new CommonResult<>(
                                    accountInfoResult.getCode(), accountInfoResult)),
                            ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    AccountInfoResult accountInfoResult = (AccountInfoResult) baseResult;
                    Cache.setAccountInfo(accountInfoResult);
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.REQUEST_ACCOUNT_INFO_SUCCESS,
                                    new CommonResult<>(accountInfoResult.getCode(),
                                            accountInfoResult)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /** 拉取账户状态 */
    public final void requestAccountStatus() {
        // Failure is silent and sends no command; success only updates the cached account status.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<AccountStatusResult> accountStatusRequest = UserSystemAPI.getAccountStatus(accessToken);
            accountStatusRequest.enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    AccountStatusResult accountStatusResult = (AccountStatusResult) baseResult;
                    Cache.setAccountStatus(accountStatusResult);
                }
            });
        }
    }

    /**
     * Runs only with a token; pageNo and pageSize are passed through unchanged, and each page goes
     * only to listeners through the SUCCESS or FAIL command, without being cached.
     */
    public final void requestRechargeRecords(final Integer pageNo, final Integer pageSize) {
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<RechargeRecordListResult> request = UserSystemAPI.getRechargeRecords(accessToken,
                    pageNo, pageSize);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    RechargeRecordListResult result = (RechargeRecordListResult) baseResult;
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.REQUEST_RECHARGE_RECORDS_FAIL,
                                    new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    RechargeRecordListResult result = (RechargeRecordListResult) baseResult;
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.REQUEST_RECHARGE_RECORDS_SUCCESS,
                                    new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * Unlike the other requests, the token is read straight from Cache with no empty check. On
     * success the mission list and user info are refreshed before the toast, and both outcomes
     * send GET_BONUS_FINISH with the code and result.
     */
    public final void getBonus(final String missionId) {

        // 领取任务奖励
        final Request<BaseResult> request = UserSystemAPI.getBonus(Cache.getAccessToken(),
                missionId);
        request.enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // 刷新任务列表
                requestMission();
                // 刷新用户信息
                requestUserInfo();
                // 给出提示
                PromptUtils.dismissLoading();
                PromptUtils.showToast(R.string.get_mission_award_success);
                CommandCenter.getInstance().execute(new Command(CommandID.GET_BONUS_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissLoading();
                CommandCenter.getInstance().execute(new Command(CommandID.GET_BONUS_FINISH, new CommonResult<>(result.getCode(), result)), ModuleID.USER_SYSTEM);
            }
        });
    }

    /**
     * Runs only with a token; the reply is handled by FriendListCallback, which is given this
     * module.
     */
    public final void requestFriendList() {
        if (UserUtils.hasAccessToken()) {
            Request<FriendListResult> request = FriendAPI.getFriendList(UserUtils.getAccessToken());
            // Sorted by pinyin, cached and announced as REQUEST_FRIEND_LIST_FINISHED.
            request.enqueue(new FriendListCallback(this));
        }
    }

    /**
     * Runs only with a token. On failure, 30602 and 30601 have their own toasts, and 30609, 30620,
     * 30621, PERMISSION_DENIED, ERROR_BLACKLIST and ERROR_MAX_PERMISSION all share
     * nobody_can_add_friend. Any other code gets fail_to_add_friend only when handleResultCode
     * returns false.
     */
    public final void requestAddFriend(final Long friendId, final String remarkName) {
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            Request<BaseResult> request = FriendAPI.addFriend(accessToken,
                    friendId, remarkName);
            request.enqueue( new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showToast(R.string.success_to_add_friend_wait_to_check);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    if (result.getCode() == 30602) {
                        PromptUtils.showToast(R.string.already_be_friends);
                    } else if (result.getCode() == 30601) {
                        PromptUtils.showToast(R.string.only_normal_friend_can_be_add);
                    } else if (result.getCode() == 30609) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (result.getCode() == 30620) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (result.getCode() == 30621) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (result.getCode() == ResultCode.ERROR_BLACKLIST.getCode()) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (result.getCode() == ResultCode.ERROR_MAX_PERMISSION.getCode()) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (!AppUtils.handleResultCode(result.getCode())) {
                        PromptUtils.showToast(R.string.fail_to_add_friend);
                    }
                }
            }) ;
        }
    }

    /**
     * Runs only with a token; success caches the list before sending SUCCESS, and failure sends
     * FAIL with no payload and leaves the cache unchanged.
     */
    public final void requestMyManageStarList(){
        final String accessToken = UserUtils.getAccessToken();
        if(!StringUtils.isEmpty(accessToken)){
            final Request<ManageStarResult> request = UserSystemAPI.getMyManageStarList(accessToken);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.REQUEST_MY_MANAGE_STAR_LIST_FAIL), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    ManageStarResult result = (ManageStarResult) baseResult;
                    Cache.setMyManageStarList(result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MANAGE_STAR_LIST_SUCCESS), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    /**
     * Runs only with a token and only sends the outcome command; the cached manage-star list is
     * not changed here.
     */
    public final void removeMyManageStar(final Long starId){
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<BaseResult> request = UserSystemAPI.removeMyManageStar(accessToken, starId);
            request.enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_SUCCESS), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_FAIL), ModuleID.USER_SYSTEM);
                }
            });
        }
    }
    /**
     * 签到，成功后更新本地签到记录
     */
    public final void requestSignCheck(){
        // On success the cached record is updated at once: signed days go up by one, for example 4
        // to 5, and today is marked as signed. REQUEST_USER_INFO is then dispatched and
        // requestSignRecord(true) fetches the server's record.
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<SignGiftResult> request = UserSystemAPI.signCheck(accessToken);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    SignGiftResult result = (SignGiftResult) baseResult;
                    CommonResult commonResult = new CommonResult<>(result.getCode(), result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHECK_FINISH, commonResult), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    SignGiftResult result = (SignGiftResult) baseResult;
                    SignRecordResult signRecordResult = Cache.getSignRecord();
                    if(signRecordResult != null){
                        int signDayCount = signRecordResult.getData().getSignedDaysCount();
                        signRecordResult.getData().setSignedDaysCount(signDayCount + 1);
                        signRecordResult.getData().setTodaySign(true);
                        Cache.setSignRecord(signRecordResult);
                    }
                    CommonResult commonResult = new CommonResult<>(result.getCode(), result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHECK_FINISH, commonResult), ModuleID.USER_SYSTEM);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                    requestSignRecord(true);
                }
            });
        }
    }

    /**
     * Runs only with a token and ignores failures; on success showRecord is stored on the result
     * and both go to a SignRecordCallback.
     */
    public final void requestSignRecord(final Boolean showRecord){
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<SignRecordResult> request = UserSystemAPI.getSignRecord(accessToken);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {

                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    SignRecordResult result = (SignRecordResult)baseResult;
                    result.setShowRecord(showRecord);
                    new SignRecordCallback(UserSystemModule.this, showRecord).onRequestSuccess(result);
                }
            });
        }
    }

    /**
     * On success the cached sign record's chest count is set to 3, and both outcomes send
     * REQUEST_SIGN_CHEST_FINISH with the code and result.
     */
    public final void requestSignChest(){
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<SignGiftResult> request = UserSystemAPI.openSignChest(accessToken);
            request.enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    SignGiftResult result = (SignGiftResult) baseResult;
                    CommonResult commonResult = new CommonResult<>(result.getCode(), result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHEST_FINISH, commonResult), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    SignGiftResult result = (SignGiftResult) baseResult;
                    SignRecordResult signRecordResult = Cache.getSignRecord();
                    if(signRecordResult != null){
                        signRecordResult.getData().setChestCount(3);
                        Cache.setSignRecord(signRecordResult);
                    }
                    CommonResult commonResult = new CommonResult<>(result.getCode(), result);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHEST_FINISH, commonResult), ModuleID.USER_SYSTEM);
                }
            });
        }
    }


    /**
     * Sends mmno as the new current value; on success a toast is shown and requestUserInfo
     * refreshes the cached user, while failure only shows a toast.
     */
    public final void requestSetCuteNum(final Long mmno){
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<BaseResult> request = UserSystemAPI.setCurrentMmno(accessToken, mmno);
            request.enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast("设置新靓号成功！");
                    requestUserInfo();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showToast("设置靓号失败，请重试！");

                }
            });
        }
    }
    /**
     * The star_room_id_share_record preference is reset to 0 on both success and failure, so each
     * pending share is recorded only once.
     */
    public final void requestStarRoomShareRecord(final Long roomId, final Integer shareActionType){
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final Request<BaseResult> request = UserSystemAPI.recordStarRoomShare(accessToken, roomId,shareActionType);
            request.enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    Preferences.edit().putLong("star_room_id_share_record", 0).apply();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    Preferences.edit().putLong("star_room_id_share_record", 0).apply();
                }
            });
        }
    }
}
