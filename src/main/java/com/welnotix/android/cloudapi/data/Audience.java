/*
 * Gson-mapped viewer list for a live room: a total count and a list of User entries. Each User
 * carries id, nickname, avatar, finance, family, spending, privilege, device, vip and number
 * fields. Several getters shield callers from nulls or map raw ints onto the VipType and UserRole
 * enums, falling back to NONE when nothing matches.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间观众列表信息数据类
 *
 */
public class Audience implements Serializable {

    private static final long serialVersionUID = -6402771090090455493L;
    /**
     * Compared against the "s" field in User.isPc().
     */
    private static final String DEVICE_PC = "pc";

    @SerializedName("count")
    private long mCount;

    @SerializedName("list")
    private List<User> mUsers;

    /**
     * Narrows the long count to int before handing it to APIConfig.getJitteredValue, so counts
     * above Integer.MAX_VALUE wrap. getRealCount gives the untouched value.
     */
    public int getCount() {
        return APIConfig.getJitteredValue((int) mCount);
    }

    public long getRealCount() {
        return mCount;
    }

    /**
     * A null list yields a new empty list on every call, and that list is not stored. Items added
     * to it are therefore lost.
     */
    public List<User> getUsers() {
        return mUsers == null ? new ArrayList<User>() : mUsers;
    }


    /**
     * One viewer entry. Its setters let code build or adjust a User outside JSON parsing.
     */
    public static class User implements Serializable {

        private static final long serialVersionUID = 7602677857447995020L;

        @SerializedName("_id")
        private long mId; // 用户id

        @SerializedName("nick_name")
        private String mNickName; // 昵称

        @SerializedName("pic")
        private String mPicUrl; // 头像地址

        @SerializedName("finance")
        private Finance mFinance; // 用户财产

        @SerializedName("family")
        private Family mFamily; // 用户家族

        @SerializedName("coin_spend")
        private long mCoinSpend; //花币数

        @SerializedName("priv")
        private int mPriv; // 权限类型

        @SerializedName("s")
        private String mDeviceType; // 接入方式，"pc"或其它

        @SerializedName("vip")
        private int mVip; // vip类型

        @SerializedName("mm_no")
        private long mCuteNum; // 萌号

        @SerializedName("mvip")
        private int mMVip;

        public long getId() {
            return mId;
        }

        public String getNickName() {
            return StringUtils.nullToEmpty(mNickName);
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        /**
         * When finance is absent, each call returns a new default Finance, so changes made to it
         * do not persist on this User.
         */
        public Finance getFinance() {
            return mFinance == null ? new Finance() : mFinance;
        }

        public Family getFamily() {
            return mFamily;
        }

        public long getCoinSpend() {
            return mCoinSpend;
        }

        public int getMVip() {
            return mMVip;
        }

        /**
         * Linear scan over VipType.values() comparing getValue() with the raw vip int. An unknown
         * or absent value (0 by default) returns NONE unless some constant's value happens to
         * match.
         */
        public VipType getVipType() {
            for (VipType vipType : VipType.values()) {
                if (vipType.getValue() == mVip) {
                    return vipType;
                }
            }

            return VipType.NONE;
        }

        /**
         * Raw privilege int, the same field getRole() interprets.
         */
        public int getType() {
            return mPriv;
        }

        /**
         * Same lookup pattern as getVipType, matching mPriv against UserRole values with NONE as
         * the fallback.
         */
        public UserRole getRole() {
            for (UserRole userRole : UserRole.values()) {
                if (userRole.getValue() == mPriv) {
                    return userRole;
                }
            }

            return UserRole.NONE;
        }

        public String getDeviceType() {
            return mDeviceType;
        }

        /**
         * Calling equals on the constant makes a null device type return false rather than throw.
         */
        public boolean isPc() {
            return DEVICE_PC.equals(mDeviceType);
        }

        public long getCuteNum() {
            return mCuteNum;
        }

        public void setId(long id) {
            mId = id;
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        public void setPicUrl(String picUrl) {
            mPicUrl = picUrl;
        }

        public void setFinance(Finance finance) {
            mFinance = finance;
        }

        public void setCoinSpend(long coinSpend) {
            mCoinSpend = coinSpend;
        }

        /**
         * setType and setPriv both write mPriv, so whichever is called last wins.
         */
        public void setType(int priv) {
            mPriv = priv;
        }

        public void setVip(int vip) {
            mVip = vip;
        }

        public void setPriv(int priv) {
            mPriv = priv;
        }

        public void setDeviceType(String deviceType) {
            mDeviceType = deviceType;
        }

    }
}
