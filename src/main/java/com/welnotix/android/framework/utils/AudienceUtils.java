package com.welnotix.android.framework.utils;

import android.content.Context;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.List;

public class AudienceUtils {

    /**
     * Self is checked first, so fromId == toId gives 4 even when the user is in the audience. toId
     * is used only in that comparison.
     */
    public static int getAudienceRelation(long fromId, long toId, AudienceListResult audienceListResult) {
        // 1: 陌生人, 2: 观众, 4: 自己
        int result = 1;
        if (fromId == toId) {
            result = 4;
        } else {
            if (isUserInAudience(fromId, audienceListResult)) {
                result = 2;
            }
        }
        return result;
    }

    public static boolean isUserInAudience(long userId, AudienceListResult result) {
        // A null result means not found. A non-null result must carry data and a user list.
        if (result != null) {
            for (Audience.User user : result.getData().getUsers()) {
                if (userId == user.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Audience.User findAudienceUser(long userId, AudienceListResult result) {
        if (result != null) {
            for (Audience.User user : result.getData().getUsers()) {
                if (userId == user.getId()) {
                    return user;
                }
            }
            return null;
        }
        return null;
    }

    public static boolean isGuardUser(final long userId, final GuardListResult guardListResult) {
        if (guardListResult != null) {
            // Checks last champions first, then current guards. A match in either list is enough.
            for (final Guard user : guardListResult.getData().getLastChampionList()) {
                if (user.getUserId() == userId) {
                    return true;
                }
            }
            for (final Guard user : guardListResult.getData().getCurrentGuardList()) {
                if (user.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static To findTo(List<To> toList, long id) {
        for (To to : toList) {
            if (to.getId() == id) {
                return to;
            }
        }
        return null;
    }

    public static To upsertTo(List<To> toList, long id, String name, String userPic, VipType vipType, int type) {
        // cuteNum and level are set to 0, overwriting them on an existing entry as well.
        return upsertToFull(toList, id, name, 0, userPic, vipType, type, 0);
    }

    public static To upsertToFull(List<To> toList, long id, String name, long cuteNum, String userPic, VipType vipType, int type, long level) {
        // Reuses the first entry with this id, or appends a new one, then overwrites every field.
        // Repeated calls never add a second entry for the id.
        To to = findTo(toList, id);
        if (to == null) {
            to = new To();
            toList.add(to);
        }

        to.setId(id);
        to.setNickName(name);
        to.setVipType(vipType);
        to.setType(type);
        to.setLevel(level);
        to.setCuteNum(cuteNum);
        to.setPic(userPic);
        return to;
    }

    public static To createChatTo(final ChatUserInfo chatUserInfo, final List<To> chatList) {
        To chatTo = null;
        final long myId = UserUtils.getUserId();
        // Id 0 returns null silently. The user's own id returns null after a toast.
        if (chatUserInfo.getId() != 0) {
            if (chatUserInfo.getId() == myId) {
                PromptUtils.showToast(R.string.cant_chat_with_self);
            } else {
                chatTo = upsertToFull(chatList, chatUserInfo.getId(), chatUserInfo.getName(), chatUserInfo.getCuteNum(), chatUserInfo.getUserPic(), chatUserInfo.getVipType(), chatUserInfo.getType(), chatUserInfo.getLevel());
            }
        }
        return chatTo;
    }

    public static boolean checkTalkPermission(boolean all, Context context) {
        boolean result = true;
        UserInfoResult userInfoResult = UserUtils.getUserInfo();
        long coinSpendTotal = 0;
        // Missing user info counts as zero coins spent.
        if (userInfoResult != null) {
            coinSpendTotal = userInfoResult.getData().getFinance().getCoinSpendTotal();
        }
        // LiveCommonData.isFlagAa() grants permission at any level.
        boolean canChatPrivate = LevelUtils.userLevelOf(coinSpendTotal).canTalkPrivately() || LiveCommonData.isFlagAa();
        if (!canChatPrivate) {
            // all only controls the toast. The result is the same either way.
            if (all) {
                PromptUtils.showToast(String.format(context.getString(R.string.level_too_low_to_talk_prvivately)));
            }
            result = false;
        }
        return result;
    }
}
