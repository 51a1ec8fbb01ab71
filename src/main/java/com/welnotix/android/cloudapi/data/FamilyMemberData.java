package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A family member.
 */
public class FamilyMemberData implements Serializable {

    private static final long serialVersionUID = 53323573585141799L;

    @SerializedName("_id")
    private long mId;

    @SerializedName("leader_tag")
    private int mLeaderTag;

    @SerializedName("pic")
    private String mPic;

    @SerializedName("finance")
    private Finance mFinance;

    @SerializedName("nick_name")
    private String mNickName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getLeaderTag() {
        return mLeaderTag;
    }

    public void setLeaderTag(int leaderTag) {
        this.mLeaderTag = leaderTag;
    }

    public String getPic() {
        return mPic;
    }

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public Finance getFinance() {
        return mFinance;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /** Members are the same member when their ids are, so lists can drop and re-place the leaders. */
    @Override
    public boolean equals(Object other) {
        return other instanceof FamilyMemberData && ((FamilyMemberData) other).mId == mId;
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }
}
