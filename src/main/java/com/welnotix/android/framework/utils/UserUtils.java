/*
 * Static helpers that answer questions about the signed-in user from the shared Cache, check login
 * form input, and tear down local account state. A user counts as logged in exactly when Cache
 * holds a UserInfoResult, so most checks test that first, then read fields from its data object
 * and fall back to false, -1 or VipType.NONE when it is absent. The input validators check a name,
 * then a password, then a verification code, stopping at the first failure so only one toast
 * appears. handleInvalidLogin and logout both lead into clearUserData, which empties cached
 * entries and stored preferences and sends commands through CommandCenter.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.FavFamilyRoom;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.GuardStar;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserUtils {

    /**
     * 判断用户是否登录
     */
    public static boolean isLoggedIn() {
        // Logged-in state comes only from the cached user info; the access token, checked by
        // hasAccessToken, is not consulted here.
        return Cache.getUserInfo() != null;
    }

    /**
     * 检测是否登录，如果没有登录则提示登录
     */
    public static boolean checkLoginOrPrompt() {
        // The login-required toast is shown only on the false path; callers just branch on the
        // returned flag.
        boolean isLoggedIn = isLoggedIn();
        if (!isLoggedIn) {
            PromptUtils.showToast(R.string.please_login);
        }
        return isLoggedIn;
    }

    /**
     * 判断是否完善信息
     */

    public static boolean isInfoComplete() {
        AccountStatusResult accountStatusResult = Cache.getAccountStatus();
        // A missing cached account status counts as incomplete info.
        return (accountStatusResult != null && accountStatusResult.getData().isUserInfoComplete());
    }

    /**
     * 获取APP访问token
     */
    public static String getAccessToken() {
        return Cache.getAccessToken();
    }

    /**
     * 是否有accessToken
     */
    public static boolean hasAccessToken() {
        // TextUtils.isEmpty treats null and an empty token alike as absent.
        return !TextUtils.isEmpty(Cache.getAccessToken());
    }

    public static VipType getVipType() {
        // Falls back to VipType.NONE when nobody is logged in, so the logged-out case never yields
        // a null type.
        return Cache.getUserInfo() != null ? Cache.getUserInfo().getData().getVipType() : VipType.NONE;
    }

    /**
     * 获取用户信息
     */
    public static UserInfoResult getUserInfo() {
        return Cache.getUserInfo();
    }


    /**
     * 获取用户ID, userInfoResult必须非空，否则return -1
     */
    public static long getUserId() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        // -1 marks the logged-out case; isCurrentUser guards with the login check rather than
        // relying on this sentinel.
        return userInfoResult != null ? userInfoResult.getData().getId() : -1;
    }

    /**
     * 获取用户靓号
     */
    public static long getCuteNum() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        // Same -1 sentinel as getUserId when no user info is cached.
        return userInfoResult != null ? userInfoResult.getData().getCuteNum() : -1;
    }


    /**
     * 判断是否有自定义靓号，即除自己的userId之外的靓号。
     */
    public static boolean hasDistinctCuteNum() {
        boolean isDistinctCuteNum = false;
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            final long cuteNum = userInfoResult.getData().getCuteNum();
            final long userId = userInfoResult.getData().getId();
            // Example: cuteNum 8888 with id 123456 gives true; a cuteNum equal to the id, or 0 or
            // below, gives false.
            if (cuteNum > 0 && cuteNum != userId) {
                isDistinctCuteNum = true;
            }
        }
        return isDistinctCuteNum;
    }


    /**
     * 用户是否拥有足够的金币
     *
     * @param price 金币数
     * @return 是否拥有足够的金币
     */
    public static Boolean hasEnoughCoins(Long price) {
        // Logged out always yields false, and a user with no Finance record is treated as holding
        // 0 coins, so any positive price fails.
        boolean isLoggedIn = isLoggedIn();
        if (isLoggedIn) {
            Finance finance = Cache.getUserInfo().getData().getFinance();
            long coinCount = finance != null ? finance.getCoinCount() : 0;
            // The comparison is inclusive. Example: coinCount 500 with price 500 passes, while
            // price 501 fails.
            return coinCount >= price;
        } else {
            return false;
        }
    }

    /**
     * 判断用户输入的名称、密码和验证码的合法性，并给出UI提示。
     */
    public static boolean validateLoginInput(String loginAlias, String password, String verifyCode) {
        boolean allInputValid = true;
        boolean isLoginAliasValid = validateUserName(loginAlias, true);
        // Each later check runs only if the earlier ones passed, so at most one toast is shown, in
        // the order name, password, verification code.
        boolean isPasswordValid = isLoginAliasValid && validatePassword(password, true);
        boolean isVerifyCodeValid = isPasswordValid;
        if (isVerifyCodeValid) {
            if (StringUtils.isEmpty(verifyCode)) {
                PromptUtils.showToast("验证码不能为空");
                isVerifyCodeValid = false;
            } else {
                isVerifyCodeValid = true;
            }
        }
        allInputValid = isPasswordValid && isLoginAliasValid && isVerifyCodeValid;
        return allInputValid;
    }


    /**
     * 用户是否拥有某辆车
     */
    public static boolean hasCar(long carId) {
        MyMountResult myMountResult = Cache.getMyMount();
        if (myMountResult != null) {
            HashMap<String, Long> carMap = myMountResult.getData().getCars();
            // Car ids are looked up among the map's values, not its keys.
            if (carMap != null && carMap.containsValue(carId)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 检测用户ID为userId的是否为好友
     */
    public static boolean isFriend(long userId) {
        // The friend list is read only when it is already cached; nothing is fetched, so an
        // uncached list reports not-a-friend.
        if (isLoggedIn() && Cache.contains(ObjectCacheID.FRIEND_LIST)) {
            List<FriendListResult.User> friendList = Cache.getFriendList().getData().getUsersList();
            if (friendList != null) {
                for (FriendListResult.User multiFriend : friendList) {
                    if (multiFriend.getId() == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测是否收藏了该家族直播间
     */
    public static boolean isFavFamilyRoom(long id) {
        if (isLoggedIn()) {
            // Linear scan by room id; a missing list or the logged-out state gives false.
            List<FavFamilyRoom> favFamilyList = Cache.getFavFamilyList();
            if (favFamilyList != null) {
                for (FavFamilyRoom room : favFamilyList) {
                    if (room.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断用户是否为 星妈
     */
    public static boolean isStar() {
        if (isLoggedIn()) {
            // 为了避免接口返回异常，先作容错处理
            UserInfoResult userInfoResult = Cache.getUserInfo();
            if (userInfoResult == null || userInfoResult.getData() == null) {
                return false;
            }
            UserRole userRole = userInfoResult.getData().getPrivType();
            // Only the STAR role counts; any other role gives false.
            return UserRole.STAR == userRole;
        } else {
            return false;
        }
    }

    /**
     * 从好友列表中移除某人
     */
    public static void removeFriend(long id) {
        // Only the first entry with a matching id is removed, and the list is written back through
        // setFriendList only when something was actually removed.
        if (isLoggedIn() && Cache.contains(ObjectCacheID.FRIEND_LIST)) {
            FriendListResult result = Cache.getFriendList();
            boolean remove = false;
            List<FriendListResult.User> usersList = result.getData().getUsersList();
            for (Iterator<FriendListResult.User> it = usersList.iterator(); it.hasNext(); ) {
                FriendListResult.User user = it.next();
                if (user.getId() == id) {
                    remove = true;
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list inside a for-each loop would throw.
                    it.remove();
                    break;
                }
            }
            if (remove) {
                Cache.setFriendList(result);
            }
        }
    }

    //从守护列表判断是否是守护明星
    public static boolean isGuardStar(long starId) {
        MyGuardStarListResult myGuardStarListResult = Cache.getMyGuardStars();
        if (myGuardStarListResult != null) {
            // Stops at the first guard entry for this room: that entry's expiry alone decides the
            // answer, compared against the current wall-clock time in milliseconds.
            for (GuardStar guardStar : myGuardStarListResult.getDataList()) {
                if (starId == guardStar.getRoomId()) {
                    return guardStar.getExpireTime() > System.currentTimeMillis();
                }
            }
        }
        return false;
    }

    /**
     * 判断用户输入的名称和密码的合法性，并给出UI提示。
     *
     * @param loginAlias 登录帐号
     * @param password   密码
     * @param showUI     是否显示提示
     * @return 帐号和密码是否合法
     */
    public static boolean validateAccount(String loginAlias, String password, boolean showUI) {
        // Short-circuits, so the password is checked, and any password toast shown, only when the
        // name passes.
        return validateUserName(loginAlias, showUI) && validatePassword(password, showUI);
    }

    /**
     * 判断用户输入的名称是否合法，并给出UI提示。
     *
     * @return 帐号是否合法
     */
    private static boolean validateUserName(String loginAlias, boolean showUI) {
        boolean excluded = false;
        // Rules run in order and the first failure picks the toast: empty, contains a space,
        // characters outside letters, digits and underscore, digits only, length outside 6 to 14,
        // then the keyword lists. Example: "abc_123" passes the format rules, "1234567" fails as
        // digits only and "ab_1" fails on length.
        if (StringUtils.isEmpty(loginAlias)) {
            if (showUI) {
                PromptUtils.showToast(R.string.pls_input_user_name);
            }
        } else if (loginAlias.contains(" ")) {
            if (showUI) {
                PromptUtils.showToast(R.string.user_name_contains_space);
            }
        } else if (!loginAlias.matches("^[A-Za-z0-9_]*$")) {
            if (showUI) {
                PromptUtils.showToast(R.string.user_name_contains_valid_word);
            }
        } else if (loginAlias.matches("[0-9]+")) {
            if (showUI) {
                PromptUtils.showToast(R.string.user_name_only_number);
            }
        } else if (loginAlias.length() < 6 || loginAlias.length() > 14) {
            if (showUI) {
                PromptUtils.showToast(R.string.user_name_length_out_range);
            }
        } else {
            // 检测用户名有效性
            for (int i = 0; i < 2; i++) {
                if (excluded) {
                    break;
                }
                // Pass 0 scans the cached keyword list and pass 1 the sensitive-word list; a
                // missing list is skipped, and the first substring hit ends both loops.
                String[] contentStrArray = (i == 0 ? Cache.getKeyWords() : Cache.getSensitiveWords());
                if (contentStrArray == null) {
                    continue;
                }
                for (String keyWord : contentStrArray) {
                    if (loginAlias.contains(keyWord)) {
                        excluded = true;
                        break;
                    }
                }
            }
            if (!excluded) {
                return true;
            }
            // A keyword hit reuses the invalid-character message rather than having a message of
            // its own.
            if (showUI) {
                PromptUtils.showToast(R.string.user_name_contains_valid_word);
            }
        }
        return false;
    }


    /**
     * 判断用户输入的密码是否合法，并给出UI提示。
     *
     * @return 密码是否合法
     */

    private static boolean validatePassword(String password, boolean showUI) {
        // Only emptiness and a length of 6 to 14 characters are checked; any characters are
        // accepted.
        if (StringUtils.isEmpty(password)) {
            if (showUI) {
                PromptUtils.showToast("请输入密码");
            }
        } else if (password.length() < 6 || password.length() > 14) {
            if (showUI) {
                PromptUtils.showToast(R.string.password_length_out_range);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 在列表中查找用户的登录信息
     */
    public static LoginInfo findLoginInfo(List<LoginInfo> loginInfos, long userId) {
        if (loginInfos != null) {
            for (LoginInfo info : loginInfos) {
                // Returns the first entry whose cached user id matches, or null when none does or
                // the list is null.
                if (info.getUserInfoResult().getData().getId() == userId) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Handles a rejected session: it drops the cached token and, when that token belongs to the
     * cached user, wipes the account and asks the user to sign in again. Any Throwable is caught
     * and printed, so nothing propagates to the caller.
     */
    public static void handleInvalidLogin() {
        try {
            // 清除本地缓存的无效的token
            String localToken = Cache.getAccessToken();
            UserInfoResult userInfoResult = Cache.getUserInfo();
            // With no local token there is nothing stale to clear, so the method returns without
            // changes.
            if (StringUtils.isEmpty(localToken)) {
                return;
            }
            Cache.remove(ObjectCacheID.ACCESS_TOKEN);
            if (userInfoResult == null) {
                return;
            }
            String userInfoToken = userInfoResult.getAccessToken();

            // The account is treated as invalid only when the rejected token is the one stored
            // with the cached user; otherwise just the token entry is gone and the user info
            // stays.
            if (localToken.equals(userInfoToken)) {
                // 清除本账号信息
                clearUserData(true);
                // 从登录账号列表中删除
                long userId = userInfoResult.getData().getId();
                // The user id was taken from the local userInfoResult reference, which stays
                // readable after clearUserData has removed the cached entry.
                List<LoginInfo> loginInfoList = Cache.getLoginInfos();
                if (loginInfoList != null) {
                    for (Iterator<LoginInfo> i = loginInfoList.iterator(); i.hasNext(); ) {
                        LoginInfo tmp = i.next();
                        if (tmp.getUserInfoResult().getData().getId() == userId) {
                            i.remove();
                            break;
                        }
                    }
                }
                // A dialog needs a live Activity that is not finishing; otherwise the same message
                // falls back to a long toast.
                final Activity activity = ActivityManager.getInstance().getResumedActivity();
                if (activity != null && !activity.isFinishing()) {
                    // 显示弹框，并跳转到登录页面
                    StandardDialog errorDialog = new StandardDialog(activity);
                    errorDialog.setMainContentText("您的本地账号信息已失效，请重新登录！");
                    errorDialog.setConfirmText("去登录");
                    errorDialog.setCancelText("取消");
                    errorDialog.setConfirmClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The login screen is looked up by class name at run time, so this
                                // module needs no compile-time reference to it; if the class is
                                // absent the click only prints the error.
                                Class<?> clazz = Class.forName("com.welnotix.android.activity.LoginActivity");
                                Intent intent = new Intent(activity, clazz);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    errorDialog.show();
                } else {
                    PromptUtils.showLongToast("您的本地账号信息已失效，请重新登录！");
                }
            }
        }
        catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 退出
     */
    public static void logout() {
        // Same teardown as an invalid login, including the LOGOUT command, but without touching
        // the saved login list or showing a prompt.
        clearUserData(true);
    }

    /**
     * 清除所有本地帐户数据和CommandID
     */
    public static void clearUserData(boolean logout) {
        // Cache entries are cleared first, then stored preference keys, then web cookies, then the
        // commands are sent; the logout flag only decides whether USER_SYSTEM gets the LOGOUT
        // command.
        Cache.remove(ObjectCacheID.USER_INFO);
        Cache.remove(ObjectCacheID.ACCESS_TOKEN);
        Cache.remove(ObjectCacheID.ACCOUNT_INFO);
        Cache.remove(ObjectCacheID.ACCOUNT_STATUS);
        Cache.remove(ObjectCacheID.FAV_STAR_LIST);
        Cache.remove(ObjectCacheID.BAG_GIFT_LIST);
        Cache.remove(ObjectCacheID.MAIL_CONVERSATION_MAP);
        Cache.remove(ObjectCacheID.MISSION_LIST);
        Cache.remove(ObjectCacheID.COST_LOG);
        Cache.remove(ObjectCacheID.RECEIVE_GIFT_LOG);
        Cache.remove(ObjectCacheID.NOTICE_LIST);
        Cache.remove(ObjectCacheID.REMIND_LIST);
        Cache.remove(ObjectCacheID.MY_FAMILY);
        Cache.remove(ObjectCacheID.MY_MOUNT);
        Cache.remove(ObjectCacheID.SIGN_RECORD);
        Cache.remove(ObjectCacheID.FRIEND_LIST);
        Cache.remove(ObjectCacheID.NEW_FRIEND_MESSAGE_LIST);
        Cache.remove(ObjectCacheID.FRIEND_APPLY_LIST);
        Cache.remove(ObjectCacheID.TRANSFER_RECORD);
        Cache.remove(ObjectCacheID.MY_MANAGE_STAR_LIST);
        Cache.remove(ObjectCacheID.MY_GUARD_STARS);
        Cache.remove(ObjectCacheID.NEW_REMIND_MSG_COUNT);
        Cache.remove(ObjectCacheID.NEW_SYS_NOTICE_COUNT);
        Cache.remove(ObjectCacheID.NEW_FRIEND_APPLY_IDS);
        Cache.remove(ObjectCacheID.MY_GROUP_LIST);
        Cache.remove(ObjectCacheID.MY_GROUP_INFO);

        // Each preference removal is committed synchronously on its own editor.
        Preferences.edit().remove("day_time_mills_key").commit();
        Preferences.edit().remove("authorize_info").commit();
        Preferences.edit().remove("notify_box_out_of_date").commit();
        Preferences.edit().remove("send_category_id").commit();
        Preferences.edit().remove("send_gift_id").commit();
        Preferences.edit().remove("send_mobile_category_id").commit();
        Preferences.edit().remove("send_mobile_gift_id").commit();
        Preferences.edit().remove("recomm_star_visibility_state").commit();

        // Web cookies are cleared only when a resumed Activity that is not finishing can serve as
        // the context; otherwise they are left in place.
        Activity activity = ActivityManager.getInstance().getResumedActivity();
        if (null != activity && !activity.isFinishing()) {
            AppUtils.clearWebCookies(activity);
        }

        if (logout) {
            CommandCenter.getInstance().execute(new Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM);
        }
        // The IM socket disconnect is sent whatever the flag is.
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_IM_SOCKET));
    }

    public static String getSecretKey() {
        // Joins two RC4-decrypted pieces, one from the build hash reported by AppUtils and one
        // from a fixed ciphertext, so a different build hash yields a different key.
        return SecurityUtils.RC4.decrypt(AppUtils.getBuildHash())
                + SecurityUtils.RC4.decrypt("61fc9331cebf87565087d5e5e66763690322d81c703d42ef470de6badd61");
    }

    /**
     * 手机号是否绑定
     */
    public static boolean isMobileBound() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        // True only when user info and its data are cached and the detail info reports the mobile
        // as bound.
        return userInfoResult != null && userInfoResult.getData() != null && userInfoResult.getData().getDetailInfo().isMobileBind();
    }

    /**
     * 是否设置手机号
     */
    public static boolean hasMobile() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        // No bound flag is needed here: any non-empty mobile string counts, read again from the
        // cache rather than through the local variable.
        return userInfoResult != null && userInfoResult.getData() != null && !StringUtils.isEmpty(Cache.getUserInfo().
                getData().getDetailInfo()
                .getMobile());
    }


    /**
     * 是否实名认证
     */
    public static boolean isRealAuthed() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        // Real-name authentication is stored as an int flag, and only the value 1 counts as
        // authed.
        return userInfoResult != null && userInfoResult.getData() != null && userInfoResult.getData()
                .getRealAuthed() == 1;
    }

    /**
     * The id is the logged-in user's.
     */
    public static boolean isCurrentUser(long userId) {
        // The login check keeps the -1 logged-out sentinel from matching a caller who passes -1.
        return isLoggedIn() && getUserId() == userId;
    }

    /**
     * A password can be changed when the account has a user name of its own (not only a
     * third-party or phone sign-in).
     */
    public static boolean canModifyPassword() {
        AccountStatusResult accountStatusResult = Cache.getAccountStatus();
        // Needs login, a cached account status with data, and the name-bound flag; any missing
        // piece gives false.
        return isLoggedIn() && accountStatusResult != null && accountStatusResult.getData() != null
                && accountStatusResult.getData().isNameBinded();
    }
}
