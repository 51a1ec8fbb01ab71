/*
 * Orders audience users for display, best-ranked first, by checking a fixed chain of keys and
 * stopping at the first key on which the two users differ. Each key is either a 0 or 1 flag or a
 * number worked out for both users. The returned value is the second user's minus the first's, so
 * the user holding the flag or the larger value sorts earlier. The level behind several keys comes
 * from the total coins spent, through LevelUtils.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.framework.utils.LevelUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AudienceCompare implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {

        // The arguments are raw Objects; anything that is not an Audience.User throws
        // ClassCastException here.
        Audience.User u1 = (Audience.User) o1;
        Audience.User u2 = (Audience.User) o2;

        // The keys, in order, are: PROXY role, level of at least 22, a cute number that differs
        // from the user's id, SUPER_VIP, level of at least 11, COMMON_VIP, TRIAL_VIP, higher
        // level, more coins spent, and finally nickname.
        final int result;

        {
            // For example, if u1 is PROXY and u2 is not, the result is 0 - 1 = -1, so u1 sorts
            // first.
            long local = u1.getRole() == UserRole.PROXY ? 1 : 0;
            long remote = u2.getRole() == UserRole.PROXY ? 1 : 0;

            int localSum = (int) (remote - local);
            if (localSum == 0) {
                // Both levels are computed once here and reused by the level-22 check, the
                // level-11 check and the raw level comparison.
                int localLevel = (int) LevelUtils.userLevelOf(u1.getFinance().getCoinSpendTotal()).getLevel();
                int remoteLevel = (int) LevelUtils.userLevelOf(u2.getFinance().getCoinSpendTotal()).getLevel();
                //等级>=22的人
                int localLevelSum = (remoteLevel >= 22 ? 1 : 0) - (localLevel >= 22 ? 1 : 0);
                if (localLevelSum == 0) {
                    // 有靓号且靓号不同于用户id的排前

                    int localP0 = (u1.getCuteNum() > 0 && u1.getCuteNum() != u1.getId()) ? 1 : 0;

                    int remoteP0 = (u2.getCuteNum() > 0 && u2.getCuteNum() != u2.getId()) ? 1 : 0;

                    int localLevelSumP0 = remoteP0 - localP0;
                    if (localLevelSumP0 == 0) {
                        //超重VIP

                        int localP1 = (u1.getVipType() == VipType.SUPER_VIP) ? 1 : 0;
                        int remoteP1 = (u2.getVipType() == VipType.SUPER_VIP) ? 1 : 0;

                        int localLevelSumP1 = remoteP1 - localP1;
                        if (localLevelSumP1 == 0) {
                            //level >= 11 的人
                            localLevelSum = (remoteLevel >= 11 ? 1 : 0) - (localLevel >= 11 ? 1 : 0);
                            if (localLevelSum == 0) {

                                //重要VIP

                                int localP2 = (u1.getVipType() == VipType.COMMON_VIP) ? 1 : 0;
                                int remoteP2 = (u2.getVipType() == VipType.COMMON_VIP) ? 1 : 0;

                                int localLevelSumP2 = remoteP2 - localP2;
                                if (localLevelSumP2 == 0) {
                                    //花式VIP

                                    int localP3 = (u1.getVipType() == VipType.TRIAL_VIP) ? 1 : 0;
                                    int remoteP3 = (u2.getVipType() == VipType.TRIAL_VIP) ? 1 : 0;

                                    localLevelSumP2 = remoteP3 - localP3;
                                }

                                // For example, levels 15 and 18 both pass the level-11 check and
                                // tie on every VIP flag, so 18 - 15 = 3 and u2 sorts first.
                                if (localLevelSumP2 == 0) {

                                    //比较等级
                                    localLevelSumP2 = remoteLevel - localLevel;

                                }

                                if (localLevelSumP2 == 0) {
                                    long localCoinSpendTotal = u1.getFinance() != null ? u1.getFinance().getCoinSpendTotal() : 0;

                                    long remoteCoinSpendTotal = u2.getFinance() != null ? u2.getFinance().getCoinSpendTotal() : 0;

                                    // Long.compare gives only the sign, without subtracting two
                                    // long totals into an int; the bigger spender again sorts
                                    // first.
                                    localLevelSumP2 = Long.compare(remoteCoinSpendTotal, localCoinSpendTotal);

                                    // The last key is ascending rather than descending: u1 comes
                                    // first when its nickname collates earlier under the
                                    // Chinese-locale Collator.
                                    if (localLevelSumP2 == 0) {
                                        //默认调解成拼音排序
                                        localLevelSumP2 = Collator.getInstance(Locale.CHINESE).compare(u1.getNickName(), u2.getNickName());
                                    }
                                }

                                result = localLevelSumP2;
                            } else {
                                result = localLevelSum;
                            }
                        } else {
                            result = localLevelSumP1;
                        }
                    } else {
                        result = localLevelSumP0;
                    }
                } else {
                    result = localLevelSum;
                }


            } else {
                result = localSum;
            }

        }
        // A full tie is reported as 0, so the two users compare as equal.
        return result;
    }
}
