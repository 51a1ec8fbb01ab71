package com.welnotix.android.widget.live.chat;

import com.welnotix.android.cloudapi.config.VipType;

/**
 * Holds one user's chat display data. It has no setters, so values stay as the constructor sets
 * them.
 */
public class UserTypeInfo {
    private long userId;
    private long otherUserId;
    private String nickName;
    private VipType vipType;
    private long spendCoins;
    private long cuteNum;
    private long expireTime;
    private boolean isNoticed;
    private boolean isHidden;
    private boolean isAnonymous;
    private String badgeUrl;

    /**
     * This constructor sets isNoticed to true, and otherUserId stays 0.
     */
    public UserTypeInfo(long userId, String nickName, VipType vipType,
                        long spendCoins,  long expeirTime, String badgeUrl , long cuteNum) {
        super();
        this.userId = userId;
        this.nickName = nickName;
        this.vipType = vipType;
        this.spendCoins = spendCoins;
        this.expireTime = expeirTime;
        this.isNoticed = true;
        this.isHidden = false;
        this.badgeUrl = badgeUrl;
        this.cuteNum = cuteNum;
    }

    /**
     * This constructor is for a pair of users: spendCoins is fixed at 0 and isNoticed is false.
     */
    public UserTypeInfo(long userId, long otherUserId,  String nickName, VipType vipType,
                        long expeirTime, String badgeUrl, long cuteNum) {
        super();
        this.userId = userId;
        this.otherUserId = otherUserId;
        this.nickName = nickName;
        this.vipType = vipType;
        this.spendCoins = 0;
        this.expireTime = expeirTime;
        this.isNoticed = false;
        this.isHidden = false;
        this.isAnonymous = false;
        this.badgeUrl = badgeUrl;
        this.cuteNum = cuteNum;
    }

    /**
     * @return the userId
     */
    public final long getUserId() {
        return userId;
    }

    /**
     * @return the nickName
     */
    public final String getNickName() {
        return nickName;
    }

    /**
     * @return the vipType
     */
    public final VipType getVipType() {
        return vipType;
    }

    /**
     * @return the spendCoins
     */
    public final long getSpendCoins() {
        return spendCoins;
    }

    public final long getCuteNum() {
        return cuteNum;
    }

    /**
     * @return the expireTime
     */
    public final long getExpireTime() {
        return expireTime;
    }

    /**
     * @return the isNoticed
     */
    public final boolean isNoticed() {
        return isNoticed;
    }

    public final boolean isHidden() {
        return isHidden;
    }

    public final long getOtherUserId() {
        return otherUserId;
    }

    public final String getBadgeUrl() {
        return badgeUrl;
    }

    /*
     * The upgrade notices build this with the first constructor for a star (star id, nickname,
     * VIP type, new star level, user level, picture, last star level) and with the second for the
     * current user (id, cute number, nickname, VIP type, user level, picture, last star level).
     * The readers below name those values.
     */

    public final long getId() {
        return userId;
    }

    /**
     * True for a star's upgrade (first constructor).
     */
    public final boolean isStar() {
        return isNoticed;
    }

    public final boolean isVipHiding() {
        return isHidden;
    }

    public final String getPicUrl() {
        return badgeUrl;
    }

    /**
     * The user level (label) carried by both constructors.
     */
    public final long getLevel() {
        return expireTime;
    }

    public final long getUserLevel() {
        return expireTime;
    }

    /**
     * The star's new level (first constructor); 0 for a user.
     */
    public final long getSpendTotal() {
        return spendCoins;
    }

    public final long getNewLevel() {
        return spendCoins;
    }

    /**
     * The star level before the upgrade.
     */
    public final long getOldLevel() {
        return cuteNum;
    }
}
