/*
 * Describes one family as returned in JSON: its id, timestamps, status, name, badge, picture,
 * notice, member and star counts, ranking figures, leader details, a nested Leaders count and a
 * FamilyRoom. Gson fills the fields, and callers read them through getters; several text getters
 * wrap their field with StringUtils.nonNull. equals and hashCode depend on mId alone. FamilyRank
 * extends this class and inherits that identity rule.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class FamilyData implements Serializable {

    private static final long serialVersionUID = -6590773925667817610L;

    // 无人应援
    public final static int SUPPORT_NO_ONE = 1;

    @SerializedName("_id")
    private long mId;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("lastmodif")
    private long mLastModify;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("family_name")
    private String mFamilyName;

    @SerializedName("badge_name")
    private String mBadgeName;

    @SerializedName("family_pic")
    private String mFamilyPic;

    @SerializedName("family_notice")
    private String mFamilyNotice;

    @SerializedName("member_count")
    private int mMemberCount;

    @SerializedName("star_count")
    private int mStarCount;

    @SerializedName("rank_cost")
    private int mRankCost;

    @SerializedName("rank_support")
    private int mRankSupport;

    @SerializedName("rank_num")
    private int mRankNum;

    @SerializedName("week_support")
    private int mWeekSupport;

    @SerializedName("leader_id")
    private long mLeaderId;

    /**
     * Read from leader_nick_name. FamilyRank overrides getLeaderName and reads its own field from
     * a different key.
     */
    @SerializedName("leader_nick_name")
    private String mLeaderName;
    
    @SerializedName("leaders")
    private Leaders mLeaders;

    @SerializedName("topic_count")
    private int mTopicCount;

    @SerializedName("room")
    private FamilyRoom mFamilyRoom;

    public long getId() {
        return mId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getLastModify() {
        return mLastModify;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getFamilyName() {
        return StringUtils.nonNull(mFamilyName);
    }

    public String getBadgeName() {
        return StringUtils.nonNull(mBadgeName);
    }

    /**
     * Unlike the other text getters, this returns mFamilyPic without StringUtils.nonNull.
     */
    public String getFamilyPic() {
        return mFamilyPic;
    }

    public String getFamilyNotice() {
        return StringUtils.nonNull(mFamilyNotice);
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    public int getStarCount() {
        return mStarCount;
    }

    public int getRankCost() {
        return mRankCost;
    }

    public int getRankSupport() {
        return mRankSupport;
    }

    public int getRankNum() {
        return mRankNum;
    }

    public int getWeekSupport() {
        return mWeekSupport;
    }

    public long getLeaderId() {
        return mLeaderId;
    }

    public String getLeaderName() {
        return StringUtils.nonNull(mLeaderName);
    }

    public Leaders getLeaders() {
        // A missing leaders object yields a new empty Leaders on each call, and it is not stored
        // back. Two calls therefore return different instances, each with count 0.
        return mLeaders == null ? new Leaders() : mLeaders;
    }

    public int getTopicCount() {
        return mTopicCount;
    }

    public void setTopicCount(int count) {
    }

    public FamilyRoom getFamilyRoom() {
        // Unlike getLeaders, this creates the FamilyRoom once and stores it. Later calls, and any
        // changes made to the returned object, share that one instance.
        if (this.mFamilyRoom == null) {
            this.mFamilyRoom = new FamilyRoom();
        }
        return mFamilyRoom;
    }

    public void setFamilyRoom(FamilyRoom familyRoom) {
        this.mFamilyRoom = familyRoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FamilyData)) {
            return false;
        } else if (this == o) {
            return true;
        }

        FamilyData s = (FamilyData) o;

        // Only mId decides equality, so a FamilyRank and a FamilyData with the same id compare
        // equal.
        if (this.mId != s.mId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of mId together. For example, mId 0x200000003 gives 3 ^ 2
        // = 1.
        int result = (int) (mId ^ (mId >>> 32));
        return result;
    }

    /**
     * Holds the nested leaders object from the JSON, of which only count is read.
     */
    public static class Leaders  implements Serializable{
        private static final long serialVersionUID = -2077406964243831048L;
        
        @SerializedName("count")
        private int mCount;

        public int getCount() {
            return mCount;
        }
        
    }
}
