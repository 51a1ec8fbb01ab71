package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The family a user or star belongs to, as shown beside their name.
 */
public class Family implements Serializable {

    private static final long serialVersionUID = 299307058374653656L;

    @SerializedName("badge_name")
    private String mBadgeName;

    @SerializedName("week_support")
    private int mWeekSupport;

    @SerializedName("family_id")
    private long mFamilyId;

    @SerializedName("family_name")
    private String mFamilyName;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("family_priv")
    private int mFamilyPriv;

    public String getBadgeName() {
        return mBadgeName;
    }

    public void setBadgeName(String badgeName) {
        this.mBadgeName = badgeName;
    }

    public int getWeekSupport() {
        return mWeekSupport;
    }

    public void setWeekSupport(int weekSupport) {
        this.mWeekSupport = weekSupport;
    }

    public long getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(long familyId) {
        this.mFamilyId = familyId;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public void setFamilyName(String familyName) {
        this.mFamilyName = familyName;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getFamilyPriv() {
        return mFamilyPriv;
    }

    public void setFamilyPriv(int familyPriv) {
        this.mFamilyPriv = familyPriv;
    }
}
