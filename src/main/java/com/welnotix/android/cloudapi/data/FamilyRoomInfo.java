/*
 * Holds a family's profile as read from JSON, covering identity, counts, ranking figures, leaders
 * and the family's live room, with each field filled by Gson from its @SerializedName key. Most
 * members are plain getters; setters exist only for the picture, notice, member, star and topic
 * counts and the room. Missing data is softened unevenly: the name, notice and badge go through
 * StringUtils.safeString, getLeaders falls back to an empty list, and getFamilyRoom creates a room
 * on demand, while getFamilyPic and getBigLeader return the stored value as is.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FamilyRoomInfo implements Serializable {

    private static final long serialVersionUID = 8358289451754924839L;

    @SerializedName("_id")
    private long mId;

    @SerializedName("family_name")
    private String mFamilyName;

    @SerializedName("lastmodif")
    private long mLastModify;

    @SerializedName("leader_id")
    private long mLeaderId;

    @SerializedName("member_count")
    private int mMemberCount;

    @SerializedName("rank_cost")
    private int mRankCost;

    @SerializedName("rank_num")
    private int mRankCount;

    @SerializedName("rank_support")
    private int mRankSupport;

    @SerializedName("week_support")
    private int mWeekSupport;

    @SerializedName("star_count")
    private int mStarCount;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("family_pic")
    private String mFamilyPic;

    @SerializedName("family_notice")
    private String mFamilyNotice;

    @SerializedName("badge_name")
    private String mBadgeName;

    /**
     * Typed as a single FamilyMemberData although its key is big_leaders; getBigLeader returns it
     * without any null fallback.
     */
    @SerializedName("big_leaders")
    private FamilyMemberData mBigLeader;

    @SerializedName("leaders")
    private List<FamilyMemberData> mLeaders;

    @SerializedName("room")
    private FamilyRoom familyRoom;

    @SerializedName("topic_count")
    private int mTopicCount;

    public long getId() {
        return mId;
    }

    public String getBadgeName() {
        return StringUtils.safeString(mBadgeName);
    }

    public String getFamilyName() {
        return StringUtils.safeString(mFamilyName);
    }

    public String getFamilyNotice() {
        return StringUtils.safeString(mFamilyNotice);
    }

    public String getFamilyPic() {
        return mFamilyPic;
    }

    public void setFamilyPic(String mFamilyPic) {
        this.mFamilyPic = mFamilyPic;
    }

    public void setFamilyNotice(String mFamilyNotice) {
        this.mFamilyNotice = mFamilyNotice;
    }

    public long getLastModify() {
        return mLastModify;
    }

    public long getLeaderId() {
        return mLeaderId;
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    public void setMemberCount(int mMemberCount) {
        this.mMemberCount = mMemberCount;
    }

    public int getRankCost() {
        return mRankCost;
    }

    public int getRankCount() {
        return mRankCount;
    }

    public int getWeekSupport() {
        return mWeekSupport;
    }

    public int getRankSupport() {
        return mRankSupport;
    }

    public int getStarCount() {
        return mStarCount;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public FamilyMemberData getBigLeader() {
        return mBigLeader;
    }

    public List<FamilyMemberData> getLeaders() {
        // When leaders is null, a new empty ArrayList is returned on each call and not stored, so
        // adding to it changes nothing here; otherwise the stored list itself is returned and
        // changes to it stick.
        return mLeaders == null ? new ArrayList<FamilyMemberData>() : mLeaders;
    }

    public int getTopicCount() {
        return mTopicCount;
    }

    public void setTopicCount(int mTopicCount) {
        this.mTopicCount = mTopicCount;
    }

    public void setStarCount(int mStarCount) {
        this.mStarCount = mStarCount;
    }

    public FamilyRoom getFamilyRoom() {
        // Creates and keeps an empty FamilyRoom when the JSON has no room, so callers can chain
        // getFamilyRoom().getName() without a null check.
        if (familyRoom == null) {
            familyRoom = new FamilyRoom();
        }
        return familyRoom;
    }

    public void setFamilyRoom(FamilyRoom familyRoom) {
        this.familyRoom = familyRoom;
    }
}
