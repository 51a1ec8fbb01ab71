package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;

public class KickOutUtils {
    /**
     * Decides whether the signed-in user may kick userInfo out of the current star's room.
     * Operator targets and the star are never kickable, and a signed-in operator can kick anyone
     * else.
     */
    public static boolean shouldKickOut(ChatUserInfo userInfo, AudienceListResult audienceListResult) {
        boolean kickout= false ;

        // Reads the signed-in user's data; a null from getUserInfo() or getData() throws.
        long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        UserRole userRole = UserUtils.getUserInfo().getData().getPrivType();
        int audienceRelation = AudienceUtils.getAudienceRelation(UserUtils.getUserInfo().getData().getId(), LiveCommonData.getStarId(), audienceListResult);
        if (userInfo.getType() != UserRole.OPERATER.getValue()) {
            if (userRole == UserRole.OPERATER) {
                kickout = true;
            } else {
                if (userInfo.getId() != LiveCommonData.getStarId()) {
                    // Net effect of the branches below: under level 26 the user can kick only as a
                    // guard of this room, a VIP or with relation 2 or 4, and at 26 or above only
                    // targets of lower level. With relation 4, targets at level 23 or more and at
                    // or above the user's own level are never kicked.
                    if(!(audienceRelation == 4 && userInfo.getLevel() >= 23 && userInfo.getLevel() >= userLevel)) {
                        if (userLevel >= 26 || audienceRelation == 2 || UserUtils.getVipType() != VipType.NONE || audienceRelation == 4 || UserUtils.isGuardStar(LiveCommonData.getRoomId())) {
                            if (userLevel < 26 || userInfo.getLevel() < userLevel) {
                                if (userLevel<26) {
                                    if (UserUtils.isGuardStar(LiveCommonData.getRoomId()) || audienceRelation == 2 ||
                                            UserUtils.getVipType() != VipType.NONE || audienceRelation == 4) {
                                        kickout = true;
                                    }
                                } else {
                                    if (userInfo.getId() != LiveCommonData.getStarId()) {
                                        kickout = true;
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }
        return kickout;
    }
}
