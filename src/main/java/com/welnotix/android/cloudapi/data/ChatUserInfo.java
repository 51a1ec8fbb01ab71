package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import java.io.Serializable;

/**
 * The user behind a chat line or a list entry, as the user panels show it.
 */
public class ChatUserInfo implements Serializable {

    private static final long serialVersionUID = 872006876681742990L;

    @SerializedName("_id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("vip_type")
    private int mVipType;

    @SerializedName("type")
    private int mType;

    @SerializedName("user_pic")
    private String mUserPic;

    @SerializedName("family")
    private Family mFamily;

    @SerializedName("mm_no")
    private long mCuteNum;

    @SerializedName("level")
    private long mLevel;

    @SerializedName("star_levle")
    private long mStarLevle;

    @SerializedName("medal_list")
    private int[] mMedalList;

    @SerializedName("m_vip")
    private int mMVip;

    @SerializedName("bean_count_total")
    private long mBeanCountTotal;

    @SerializedName("guard")
    private boolean mGuard;

    @SerializedName("user_type")
    private int mUserType;

    @SerializedName("vip_hiding")
    private boolean mVipHiding;

    public ChatUserInfo() {
    }

    public ChatUserInfo(long id, long cuteNum, String name, VipType vipType, int type, long level, boolean vipHiding) {
        this(id, cuteNum, name, null, vipType, type, level, vipHiding);
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int type, long level, boolean vipHiding) {
        this(id, cuteNum, name, userPic, vipType, type, level, vipHiding, null);
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int type, long level, boolean vipHiding, Family family) {
        this(id, cuteNum, name, userPic, vipType, 0, type, level, vipHiding, family);
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int mVip, int type, long level, boolean vipHiding, Family family) {
        this(id, cuteNum, name, userPic, vipType, mVip, type, level, vipHiding, family, false);
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int mVip, int type, long level, boolean vipHiding, Family family, boolean guard) {
        this.mId = id;
        this.mCuteNum = cuteNum;
        this.mName = name;
        this.mUserPic = userPic;
        setVipType(vipType);
        this.mMVip = mVip;
        this.mType = type;
        this.mLevel = level;
        this.mVipHiding = vipHiding;
        this.mFamily = family;
        this.mGuard = guard;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public VipType getVipType() {
        for (VipType v : VipType.values()) {
            if (v.getValue() == mVipType) {
                return v;
            }
        }
        return VipType.NONE;
    }

    public void setVipType(VipType vipType) {
        this.mVipType = vipType.getValue();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getUserPic() {
        return mUserPic;
    }

    public void setUserPic(String userPic) {
        this.mUserPic = userPic;
    }

    public Family getFamily() {
        return mFamily;
    }

    public void setFamily(Family family) {
        this.mFamily = family;
    }

    public long getCuteNum() {
        return mCuteNum;
    }

    public void setCuteNum(long cuteNum) {
        this.mCuteNum = cuteNum;
    }

    public long getLevel() {
        return mLevel;
    }

    public void setLevel(long level) {
        this.mLevel = level;
    }

    public long getStarLevle() {
        return mStarLevle;
    }

    public void setStarLevle(long starLevle) {
        this.mStarLevle = starLevle;
    }

    public int[] getMedalList() {
        return mMedalList;
    }

    public void setMedalList(int[] medalList) {
        this.mMedalList = medalList;
    }

    public int getMVip() {
        return mMVip;
    }

    public void setMVip(int mVip) {
        this.mMVip = mVip;
    }

    public long getBeanCountTotal() {
        return mBeanCountTotal;
    }

    public void setBeanCountTotal(long beanCountTotal) {
        this.mBeanCountTotal = beanCountTotal;
    }

    public boolean isGuard() {
        return mGuard;
    }

    public void setGuard(boolean guard) {
        this.mGuard = guard;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public boolean isVipHiding() {
        return mVipHiding;
    }

    public void setVipHiding(boolean vipHiding) {
        this.mVipHiding = vipHiding;
    }
}
