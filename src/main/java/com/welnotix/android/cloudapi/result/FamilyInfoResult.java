package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import java.io.Serializable;
import java.util.List;

/**
 * A family's details.
 */
public class FamilyInfoResult extends DataResult<FamilyInfoResult.Data> {

    private static final long serialVersionUID = 493359376475564640L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 139618934518100540L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("leader_id")
        private long mLeaderId;

        @SerializedName("leaders")
        private List<FamilyMemberData> mLeaders;

        @SerializedName("family_pic")
        private String mFamilyPic;

        @SerializedName("family_notice")
        private String mFamilyNotice;

        @SerializedName("big_leader")
        private FamilyMemberData mBigLeader;

        @SerializedName("topic_count")
        private int mTopicCount;

        @SerializedName("star_count")
        private int mStarCount;

        @SerializedName("member_count")
        private int mMemberCount;

        @SerializedName("family_room")
        private FamilyRoom mFamilyRoom;

        @SerializedName("timestamp")
        private long mTimeStamp;

        @SerializedName("badge_name")
        private String mBadgeName;

        @SerializedName("family_name")
        private String mFamilyName;

        @SerializedName("week_support")
        private int mWeekSupport;

        @SerializedName("family_push_status")
        private int mFamilyPushStatus;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public long getLeaderId() {
            return mLeaderId;
        }

        public void setLeaderId(long leaderId) {
            this.mLeaderId = leaderId;
        }

        public List<FamilyMemberData> getLeaders() {
            return mLeaders;
        }

        public void setLeaders(List<FamilyMemberData> leaders) {
            this.mLeaders = leaders;
        }

        public String getFamilyPic() {
            return mFamilyPic;
        }

        public void setFamilyPic(String familyPic) {
            this.mFamilyPic = familyPic;
        }

        public String getFamilyNotice() {
            return mFamilyNotice;
        }

        public void setFamilyNotice(String familyNotice) {
            this.mFamilyNotice = familyNotice;
        }

        public FamilyMemberData getBigLeader() {
            return mBigLeader;
        }

        public void setBigLeader(FamilyMemberData bigLeader) {
            this.mBigLeader = bigLeader;
        }

        public int getTopicCount() {
            return mTopicCount;
        }

        public void setTopicCount(int topicCount) {
            this.mTopicCount = topicCount;
        }

        public int getStarCount() {
            return mStarCount;
        }

        public void setStarCount(int starCount) {
            this.mStarCount = starCount;
        }

        public int getMemberCount() {
            return mMemberCount;
        }

        public void setMemberCount(int memberCount) {
            this.mMemberCount = memberCount;
        }

        public FamilyRoom getFamilyRoom() {
            return mFamilyRoom;
        }

        public void setFamilyRoom(FamilyRoom familyRoom) {
            this.mFamilyRoom = familyRoom;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public String getBadgeName() {
            return mBadgeName;
        }

        public void setBadgeName(String badgeName) {
            this.mBadgeName = badgeName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }

        public void setFamilyName(String familyName) {
            this.mFamilyName = familyName;
        }

        public int getWeekSupport() {
            return mWeekSupport;
        }

        public void setWeekSupport(int weekSupport) {
            this.mWeekSupport = weekSupport;
        }

        public int getFamilyPushStatus() {
            return mFamilyPushStatus;
        }

        public void setFamilyPushStatus(int familyPushStatus) {
            this.mFamilyPushStatus = familyPushStatus;
        }

        public void setTopicCount(long topicCount) {
            this.mTopicCount = (int) topicCount;
        }

        public static class FamilyRoom implements Serializable {

            private static final long serialVersionUID = 556216011821808968L;

            @SerializedName("_id")
            private long mId;

            @SerializedName("live")
            private boolean mLive;

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }

            public boolean isLive() {
                return mLive;
            }

            public void setLive(boolean live) {
                this.mLive = live;
            }
        }
    }
}
