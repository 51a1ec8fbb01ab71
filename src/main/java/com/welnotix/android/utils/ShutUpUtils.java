/*
 * Decides whether the signed-in user may mute a given chat user in the current room. It weighs the
 * user's spend-based level, role, VIP type and audience relation to the star against the target's
 * type, id and level.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;

public class ShutUpUtils {

    public static boolean canShutUp(ChatUserInfo chatUserInfo, AudienceListResult audienceListResult) {
        // Reads the current user info several times, so that info and its data must already be
        // loaded when this is called.
        long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        UserRole userRole = UserUtils.getUserInfo().getData().getPrivType();
        VipType vipType = UserUtils.getUserInfo().getData().getVipType();
        int userRelation = AudienceUtils.getAudienceRelation(UserUtils.getUserInfo().getData().getId(), LiveCommonData.getStarId(),  audienceListResult);
        int targetRelation = AudienceUtils.getAudienceRelation(chatUserInfo.getId(), LiveCommonData.getStarId(), audienceListResult);

        if (chatUserInfo.getType() != UserRole.OPERATER.getValue()) {// 不是巡管
                if (userRole == UserRole.OPERATER) { // 用户是巡管
                    return true;
                } else {
                    // Operator targets and the star are never mutable here; an operator user may
                    // mute any other target.
                    if (chatUserInfo.getId() == LiveCommonData.getStarId()) {// 主播
                    } else {
                        // The empty branches deny. A relation-4 user cannot mute a target of level
                        // 23 or above who is at or above the user's own level. A user of level 26
                        // or above cannot mute a target at or above their own level. Example: a
                        // user at level 27 facing a target at level 20 reaches the last test and
                        // is allowed, while a target at level 30 is denied.
                        if (userRelation == 4 && chatUserInfo.getLevel() >= 23 && chatUserInfo.getLevel() >= userLevel) {
                        } else if (userLevel >= 26 && chatUserInfo.getLevel() >= userLevel) {
                        } else if (userLevel >= 26
                                || UserUtils.isGuardStar(LiveCommonData.getRoomId())
                                || userRelation == 2
                                || UserUtils.getVipType() != VipType.NONE
                                || userRelation == 4) {
                            return true;
                        }
                    }
                }
            }
        return false;
    }

}
