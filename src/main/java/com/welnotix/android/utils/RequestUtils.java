/*
 * Issues the app's gift, red-packet, location and profile requests and routes their results into
 * the shared cache, the command center and change notifications. Most senders first read the
 * access token and return without a request when there is none, then enqueue an API call whose
 * success callback reloads star and mission data through commands and announces that the send
 * completed. refreshUserInfo is the common tail: it caches the new profile, issues follow-up
 * commands chosen by its flags and reports a daily login once per user per day. Login results
 * arrive through the static authorize callback, which stores the tokens and runs onLoginSucceeded.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserFeatherUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnLoginFinishListener;
import com.welnotix.android.sdk.core.usersystem.Authorize;
import com.welnotix.android.sdk.core.usersystem.UserResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.gift.FreeGiftDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtils {

    /**
     * Picks whether authorizeCallback labels its analytics event as a registration or a login. It
     * is reset only after a null or unsuccessful result; the success branch returns before
     * reaching the reset.
     */
    private static boolean registering;

    /**
     * Handles the outcome of an authorization. On success it persists the tokens, runs the shared
     * post-login steps and logs a success event. A null or failed result falls through to a
     * failure event.
     */
    private static Authorize.Callback authorizeCallback = new Authorize.Callback() {
        @Override
        public void onResult(UserResult result) {
            // Fetched up front because both the success event and the failure event use it as
            // their context.
            Activity activity = ActivityManager.getInstance().getResumedActivity();

            if (result == null) {
                if (activity instanceof OnLoginFinishListener) {
                }
            } else if (result.isSuccess()) {
                String accessToken = result.getData().getAccessToken();
                // The access token and the refresh token are stored joined under one preference
                // key, with no separator between them.
                Preferences.edit()
                        .putString("authorize_info",
                                accessToken + result.getData().getRefreshToken()).commit();

                // Uses the same steps as saveLoginResult: request the sign record, cache the
                // token, upload the location once and refresh the full profile.
                onLoginSucceeded(result);

                Map<String, String> exprotValue = new HashMap<>();
                // The map key is chosen from registering at the moment the callback runs, so the
                // flag must be set before the authorization completes.
                exprotValue.put((registering) ? "用户注册状态" : "用户登录状态", "操作成功");
                exprotValue.put("用户来自", UmengConfig.UserSource.OFFICIAL.getLabel());
                MobclickAgent.onEvent(activity, "用户登录注册状态", exprotValue);
                // Returning here skips the failure event below and leaves registering unchanged.
                return;
            }

            // Reached for a null result as well as an unsuccessful one, because the null branch
            // above does nothing and falls through.
            Map<String, String> exprotValue = new HashMap<>();
            exprotValue.put((registering) ? "用户注册状态" : "用户登录状态", "操作失败");
            exprotValue.put("用户来自", UmengConfig.UserSource.OFFICIAL.getLabel());
            MobclickAgent.onEvent(activity, "用户登录注册状态", exprotValue);

            registering = false;
        }

        @Override
        public void loadUrl(String url) {
        }
    };
    /**
     * Created once when the class loads and wired to authorizeCallback, so every authorization
     * made through this instance reports to that callback.
     */
    private static Authorize authorize = new Authorize(3,
            authorizeCallback);

    /**
     * Executes REQUEST_MISSION only when no mission list is cached, or when the cached
     * completed-mission map has no entry for key. For example, if "send_gift" already maps to a
     * value, no command is issued.
     */
    public static void requestMissionIfAbsent(String key) {
        MissionListResult missionListResult = Cache.getMissionList();
        if (missionListResult == null || missionListResult.getData().getCompletedMission().get(key) == null) {
            //加载任务列表
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MISSION));
        }
    }

    /**
     * Sends number units of a bag gift. On success it reloads missions, star info and user info,
     * announces completion with imageView, lowers the cached bag count and logs an analytics event
     * when giftName is set. giftId is captured by the callback and is only effectively final, so
     * reassigning it in this method would stop compilation.
     */
    public static void sendGiftWithStats(long roomId, long giftId, final String giftName, long giftType, final int number, final Context context, final ImageView imageView) {
        String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        // The last argument is true unless gift silent mode is on.
        GiftAPI.sendBagGift(accessToken, giftId, roomId, giftType, number,
                !ShowConfig.isGiftSilentMode()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // 加载任务列表
                requestMissionIfAbsent("send_gift");
                // 重新加载星数据
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                //重新加载用户数据
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, imageView);

                BagGiftResult bagGiftList = Cache.getBagGiftList();
                //处理礼包中礼物的数量
                if (bagGiftList != null) {
                    Map<Long, Integer> bagGiftsMap = bagGiftList.getData().getBagMap();
                    // The cached count is lowered in place only when the gift already has an
                    // entry; for example, 10 with number 3 becomes 7. A gift that is absent from
                    // the map gets no entry.
                    if (bagGiftsMap != null && bagGiftsMap.get(giftId) != null) {
                        bagGiftsMap.put(giftId, bagGiftsMap.get(giftId) - number);
                    }
                    // The result object is written back to the cache whether or not a count
                    // changed.
                    Cache.setBagGiftList(bagGiftList);
                }

                if (!StringUtils.isEmpty(giftName)) {
                    Map<String, String> exprotValue = new HashMap<>();
                    exprotValue.put("礼物赠送的名称", giftName);
                    exprotValue.put("礼物赠送的数量", number + "");
                    MobclickAgent.onEvent(context, "礼物赠送统计", exprotValue);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // handleResultCode gets first chance at the code; when it returns true, no toast
                // is shown here.
                if (!AppUtils.handleResultCode(result.getCode())) {
                    if (result.isUnableConnectServer()) {
                        PromptUtils.showToast(R.string.internet_error);
                    } else {
                        // A VIP-required code gets its own message. Every other server-side
                        // failure gets the generic message. Both also raise
                        // ISSUE_GIFT_LIST_DIALOG_NOTIFY, which a connection failure does not.
                        if (ResultCode.ERROR_NEED_VIP.getCode() == result.getCode()) {
                            PromptUtils.showToast(R.string.need_vip);
                        } else {
                            PromptUtils.showToast(R.string.send_gift_failure);
                        }
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
                    }
                }
            }

        });
    }

    /**
     * Sends number to the fortune endpoint for roomId. Only a null token stops the call, so an
     * empty token still reaches the request. giftType is not sent; it only decides whether a group
     * prompt may follow. Success and failure both end with a profile refresh.
     */
    public static void sendGiftOnce(final Context context, long roomId, final long giftType, final int number, final ImageView imageView) {
        String accessToken = UserUtils.getAccessToken();
        if (null == accessToken) {
            return;
        }

        GiftAPI.sendFortune(accessToken, roomId, number).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                requestMissionIfAbsent("send_gift");
                // 重新加载星数据
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, imageView);
                // 刷新用户信息
                refreshUserInfo(context, true, true, true, false);


                // This applies only for a positive giftType in a room that has a group name. A
                // love-group member gets the first-gift toast for the current room. Otherwise the
                // join-group tip is raised and the visible flag is set, so later sends skip the
                // tip while the flag stays true.
                if (giftType > 0 && LiveCommonData.hasGroupName()) {
                    if (LiveCommonData.hasLoveGroup()) {
                        GroupToastUtil.getInstance().triggerFirstGiftToast(LiveCommonData.getRoomId());
                    } else if (!LiveCommonData.isLoveGroupVisible()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP);
                        LiveCommonData.setLoveGroupVisible(true);
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (!AppUtils.handleResultCode(result.getCode())) {
                    if (result.isUnableConnectServer()) {
                        PromptUtils.showToast(R.string.internet_error);
                    } else {
                        PromptUtils.showToast(R.string.send_gift_failure);

                    }
                }
                // 刷新用户信息
                refreshUserInfo(context, true, true, true, false);
            }

        });
    }

    /**
     * Sends newCount of giftId to starId in roomId. The success path combines the data reloads,
     * the group prompts and the analytics event. Star info is reloaded for the star held by
     * LiveCommonData, not for the starId argument.
     */
    public static void sendGiftWithRecord(long roomId, final long starId, final String giftName, final long giftType, long giftId, final int newCount, final Context context, final ImageView imageView) {
        String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        GiftAPI.sendGift(accessToken, starId, roomId, giftId, newCount,
                !ShowConfig.isGiftSilentMode()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // 加载任务列表
                requestMissionIfAbsent("send_gift");
                // 重新加载星数据
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, imageView);
                // 刷新用户信息
                refreshUserInfo(context, true, true, true, false);

                if (giftType > 0 && LiveCommonData.hasGroupName()) {
                    if (LiveCommonData.hasLoveGroup()) {
                        GroupToastUtil.getInstance().triggerFirstGiftToast(LiveCommonData.getRoomId());
                    } else if (!LiveCommonData.isLoveGroupVisible()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP);
                        LiveCommonData.setLoveGroupVisible(true);
                    }
                }

                if (!StringUtils.isEmpty(giftName)) {
                    Map<String, String> exprotValue = new HashMap<>();
                    exprotValue.put("礼物赠送的名称", giftName);
                    exprotValue.put("礼物赠送的数量", newCount + "");
                    MobclickAgent.onEvent(context, "礼物赠送统计", exprotValue);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // When giftName equals the penpen_gift_name string, the server's message is shown
                // as is, and neither the result-code handling nor the profile refresh runs. Every
                // other gift gets the generic toasts plus a refresh.
                if (context.getResources().getString(R.string.penpen_gift_name).equals(giftName)) {
                    PromptUtils.showToast(result.getMessage());
                } else {
                    if (!AppUtils.handleResultCode(result.getCode())) {
                        if (result.isUnableConnectServer()) {
                            PromptUtils.showToast(R.string.internet_error);
                        } else {
                            PromptUtils.showToast(R.string.send_gift_failure);
                        }
                    }
                    // 刷新用户信息
                    refreshUserInfo(context, true, true, true, false);
                }
            }
        });
    }

    /**
     * Replaces the cached gift list and notifies gift-dialog listeners. A failed request leaves
     * the old list cached and sends no notification.
     */
    public static void loadGiftList() {
        GiftAPI.getGiftList().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                Cache.setGiftList((GiftListResult) result);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Same pattern as loadGiftList, applied to the red-packet list cache.
     */
    public static void loadRedPacketList() {
        GiftAPI.getRedPacketList().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                Cache.setRedPacketList((RedPacketListResult) result);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Sends number of giftId as a red packet in roomId. Its failure path shows toasts without
     * consulting handleResultCode, and it always refreshes the profile afterwards.
     */
    public static void sendGiftToUser(long roomId, long giftId, final int number, final Context context, final ImageView imageView) {
        String accessToken = UserUtils.getAccessToken();
        if (null == accessToken) {
            return;
        }

        GiftAPI.sendRedPacket(accessToken, roomId, giftId, number)
                .enqueue(new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // 加载任务列表
                        requestMissionIfAbsent("send_gift");
                        // 重新加载星数据
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));

                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, imageView);
                        // 刷新用户信息
                        refreshUserInfo(context, true, true, true, false);

                        long giftType = 0;
                        if (giftType > 0 && LiveCommonData.hasGroupName()) {
                            if (LiveCommonData.hasLoveGroup()) {
                                GroupToastUtil.getInstance().triggerFirstGiftToast(LiveCommonData.getRoomId());
                            } else if (!LiveCommonData.isLoveGroupVisible()) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP);
                                LiveCommonData.setLoveGroupVisible(true);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        if (result.isUnableConnectServer()) {
                            PromptUtils.showToast(R.string.internet_error);
                        } else {
                            PromptUtils.showToast(R.string.send_gift_failure);
                        }
                        // 刷新用户信息
                        refreshUserInfo(context, true, true, true, false);
                    }
                });
    }

    /**
     * Broadcasts the room's red-packet info only when the result carries data. An empty payload or
     * a failed request notifies no one.
     */
    public static void loadRedPacketGiftInfo(long roomId) {
        GiftAPI.getRoomRedPacketGiftInfo(roomId).enqueue(
                new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        RedPacketGiftInfoResult giftInfoResult = (RedPacketGiftInfoResult) result;
                        if (giftInfoResult.getData() != null) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RED_PACKET_NOTIFY, giftInfoResult);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {

                    }
                }
        );
    }

    /**
     * Claims a red packet in roomId. awardId is not sent on its own; it only feeds the hashed key.
     * Success and failure raise the same ISSUE_GRAB_RED_PACKET notification carrying the result,
     * so listeners must inspect the result to tell them apart.
     */
    public static void grabRedPacket(final long roomId, long awardId) {
        String accessToken = UserUtils.getAccessToken();
        if (null == accessToken) {
            return;
        }

        // The key is roomId, awardId and the user id joined as decimal strings with no separators,
        // followed by a fixed suffix and MD5-hashed. For example, room 12, award 34 and user 56
        // hash "123456" plus the suffix.
        String key = String.valueOf(roomId) + String.valueOf(awardId);
        key += UserUtils.getUserId();
        key += "RED_PACKET_SALT_PLACEHOLDER";
        key = SecurityUtils.MD5.encrypt(key);
        GiftAPI.drawRedPacketPrize(accessToken, roomId, key).enqueue(
                new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET, result);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET, result);
                    }
                }
        );
    }

    /**
     * Caches the bell gift list and notifies gift-dialog listeners; a failure changes nothing.
     */
    public static void loadBellGiftList() {
        GiftAPI.getBellGiftList().enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                Cache.setBellGiftList((BellGiftListResult) result);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Sends newCount of giftId to starId through the bell endpoint, then reloads data, shows group
     * prompts, logs analytics and refreshes the profile. giftType is read inside the callback
     * while not declared final, so assigning it anywhere in this method would stop compilation.
     */
    public static void sendGiftWithCount(long roomId, final long starId, final String giftName, long giftType, long giftId, final int newCount, final Context context, final ImageView imageView) {
        String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        GiftAPI.sendBell(accessToken, roomId, giftId, starId, newCount).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // 加载任务列表
                requestMissionIfAbsent("send_gift");
                // 重新加载星数据
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));


                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, imageView);
                refreshUserInfo(context, true, true, true, false);


                if (giftType > 0 && LiveCommonData.hasGroupName()) {
                    if (LiveCommonData.hasLoveGroup()) {
                        GroupToastUtil.getInstance().triggerFirstGiftToast(LiveCommonData.getRoomId());
                    } else if (!LiveCommonData.isLoveGroupVisible()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP);
                        LiveCommonData.setLoveGroupVisible(true);
                    }
                }

                if (!StringUtils.isEmpty(giftName)) {
                    Map<String, String> exprotValue = new HashMap<>();
                    exprotValue.put("礼物赠送的名称", giftName);
                    exprotValue.put("礼物赠送的数量", newCount + "");
                    MobclickAgent.onEvent(context, "礼物赠送统计", exprotValue);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // A failure follows the same toast rules as the other senders and then refreshes
                // the profile, so the displayed values are reloaded after a rejected send.
                if (!AppUtils.handleResultCode(result.getCode())) {
                    if (result.isUnableConnectServer()) {
                        PromptUtils.showToast(R.string.internet_error);
                    } else {
                        PromptUtils.showToast(R.string.send_gift_failure);
                    }
                }
                refreshUserInfo(context, true, true, true, false);
            }
        });
    }

    /**
     * Posts the coordinates and the address text when a token exists; the outcome of the request
     * is ignored.
     */
    public static void uploadLocation(final double latitude, final double longitude, final String location) {
        String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        UserSystemAPI.editCoordinate(accessToken, latitude, longitude,
                location).enqueue(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Refreshes the profile, then requests only the family data, with no level check.
     */
    public static void refreshUserInfoBasic(Context context) {
        refreshUserInfo(context, false, false, false, true);
    }

    /**
     * Refreshes the profile, then requests bag gifts and missions, with no level check;
     * onLoginSucceeded uses this variant.
     */
    public static void refreshUserInfoFull(Context context) {
        refreshUserInfo(context, false, true, true, false);
    }

    /**
     * Fetches the profile, caches it with the token attached and executes the follow-up commands
     * chosen by the flags. It then records the daily login, and finally executes
     * REQUEST_USER_INFO_SUCCESS for the USER_SYSTEM module. The request is skipped entirely when
     * no token is stored.
     */
    public static void refreshUserInfo(final Context context, final boolean checkLevel, final boolean refreshBagGifts, final boolean refreshMission, final boolean refreshMyFamily) {
        final String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        final boolean reportAllRegister = false;
        final boolean reportAllLogin = false;
        final boolean refreshFeather = false;
        final boolean refreshFavStars = false;
        UserSystemAPI.getUserInfo(accessToken).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {

                UserInfoResult userResult = (UserInfoResult) result;
                // Read before Cache.setUserInfo so that it still holds the previous profile for
                // the level comparison below.
                UserInfoResult lastUserInfoResult = UserUtils.getUserInfo();
                // The token captured when the call was made is attached to the result, so the
                // cached profile carries the token used to fetch it.
                userResult.setAccessToken(accessToken);
                Cache.setUserInfo(userResult);


                if (reportAllRegister) {
                    MobclickAgent.onEvent(context, "所有用户登录注册状态统计", "所有用户注册状态");
                }
                if (reportAllLogin) {
                    MobclickAgent.onEvent(context, "所有用户登录注册状态统计", "所有用户登录状态");
                }

                if (checkLevel) {
                    // The first load, with no earlier profile, gives no level notice. Otherwise
                    // both spend totals are passed on; for example, 900 before and 1200 after lets
                    // LevelUtils decide whether a level boundary was crossed.
                    if (lastUserInfoResult != null) {
                        long lastCoinSpendTotal = lastUserInfoResult.getData().getFinance().getCoinSpendTotal();
                        long currentCoinSpendTotal = userResult.getData().getFinance().getCoinSpendTotal();
                        LevelUtils.notifyIfLevelUp(lastCoinSpendTotal, currentCoinSpendTotal);
                    }
                }


                if (refreshFeather) {
                    UserFeatherUtils.scheduleFeatherRequest();
                }

                if (refreshBagGifts) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                }

                if (refreshFavStars) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST));
                }

                if (refreshMission) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MISSION));
                }

                if (refreshMyFamily) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAMILY));
                }

                // Today's date is formatted by DateUtils for the given context and compared as
                // plain text with the date saved under latest_login_request_time.
                String currDate = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE).trim();

                // 每天每个用户只上报一次登录
                String lastDate = Preferences.getStringPref("latest_login_request_time", "");
                // On the same day, the ids already reported are kept as one underscore-joined
                // string. The day-login call is made only when this user's id is absent, and the
                // id is then appended. For example, stored "7" with user 9 reports and stores
                // "7_9", while user 7 again does nothing.
                if (currDate.equals(lastDate)) {
                    String lastLoginUserInfo = Preferences.getStringPref("login_user_info", "");
                    boolean isContain = false;
                    // Splitting on "_" and comparing whole entries means id 7 does not match an
                    // entry of 17.
                    String userInfos[] = lastLoginUserInfo.split("_");
                    for (String loginUserInfo : userInfos) {
                        if (loginUserInfo.equals((userResult.getData().getId()) + "")) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        String loginAccessToken = UserUtils.getAccessToken();
                        if (!StringUtils.isEmpty(loginAccessToken)) {
                            // Passing null enqueues the call with no callback, so its outcome is
                            // not checked, and the id is recorded either way.
                            PublicAPI.dayLogin(loginAccessToken).enqueue(null);
                        }
                        StringBuilder loginUserInfo = new StringBuilder();
                        loginUserInfo.append(lastLoginUserInfo).append("_").append(userResult.getData().getId());
                        Preferences.edit().putString("login_user_info", loginUserInfo.toString()).commit();
                    }
                } else {
                    // A new day, or a first run when the stored date is empty: report the login,
                    // then reset the saved date and the id list to this user alone.
                    String loginAccessToken = UserUtils.getAccessToken();
                    if (!StringUtils.isEmpty(loginAccessToken)) {
                        PublicAPI.dayLogin(loginAccessToken).enqueue(null);
                    }
                    String loginUserInfo = (userResult.getData().getId()) + "";
                    Preferences.edit().putString("latest_login_request_time", currDate).commit();
                    Preferences.edit().putString("login_user_info", loginUserInfo).commit();

                }

                Activity activity = ActivityManager.getInstance().getResumedActivity();
                if (activity instanceof OnLoginFinishListener) {
                    ActivityManager.getInstance();
                }
                // Executed last, after the cache and the preferences have been updated.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // The failure is cast to UserInfoResult so that its freeze time can go to
                // handleResultCodeWithTime. The connection toast shows only when that handler
                // returns false.
                UserInfoResult userInfoResult = (UserInfoResult) result;
                if (!AppUtils.handleResultCodeWithTime(userInfoResult.getCode(), userInfoResult.getFreezeTime())) {
                    if (userInfoResult.isUnableConnectServer()) {
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }

                Activity activity = ActivityManager.getInstance().getResumedActivity();
                if (activity instanceof OnLoginFinishListener) {
                    ActivityManager.getInstance();
                }
            }
        });
    }

    /**
     * Public entry that runs the same post-login steps as authorizeCallback for a result supplied
     * by the caller.
     */
    public static void saveLoginResult(UserResult result) {
        onLoginSucceeded(result);
    }

    /**
     * Requests the sign record, caches the new token, starts a one-shot location upload and
     * refreshes the full profile. The token is cached before the refresh at the end, which returns
     * without a request when UserUtils reports no token.
     */
    private static void onLoginSucceeded(UserResult result) {
        String accessToken = result.getData().getAccessToken();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_RECORD, false));
        Cache.setAccessToken(accessToken);
        LogUtils.debug("RequestUtils", "accessToken updated");

        // A new manager is built for each login. setLocating(true) arms the guard that the
        // listener checks, and the listener clears it after the first valid fix, so only one
        // location is uploaded even if more fixes arrive.
        final BDLBSManager manager = new BDLBSManager(
                BaseApplication.getInstance());
        manager.setLocating(true);
        manager.startLocating(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Invalid fixes are ignored, and locating continues until a valid one arrives.
                if (manager.isLocating() && BDLBSManager.isValidLocation(location)) {
                    uploadLocation(location.getLatitude(), location.getLongitude(),
                            location.getAddrStr());
                    manager.stopLocating();
                    manager.setLocating(false);
                }
            }
        });

        // 刷新用户信息
        refreshUserInfoFull(BaseApplication.getInstance());
    }

    /**
     * On success, lowers the static FreeGiftDialog.freeGiftCont by number, re-requests free-gift
     * info and bag gifts, and sends a tracking event. On failure, only the two requests are
     * repeated, so both counts are reloaded either way.
     */
    public static void sendFreeGift(long roomId, long giftId, final int number) {
        String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }

        GiftAPI.consumeFreeGift(accessToken, roomId, giftId, number).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {

                FreeGiftDialog.freeGiftCont = FreeGiftDialog.freeGiftCont - number;
                // accessToken is captured by this callback while only effectively final, so it
                // must not be reassigned in the method.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO, accessToken));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                // Building the JSON and tracking are wrapped so that any exception only prints its
                // stack trace and does not escape the success callback.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    obj.put("client_type", "Android");
                    obj.put("type", FreeGiftDialog.getFreeGiftName());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO, accessToken));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
            }
        });
    }
}
