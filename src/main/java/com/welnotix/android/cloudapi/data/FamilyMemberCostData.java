/*
 * Adds three values from the same JSON object to FamilyMemberData: the member's number (mm_no),
 * their family cost and their rank. Each has a getter only.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

public class FamilyMemberCostData extends FamilyMemberData {

    private static final long serialVersionUID = -6845307147327685504L;

    @SerializedName("mm_no")
    private long mCuteNum;

    @SerializedName("family_cost")
    private int mFamilyCost = 0;

    @SerializedName("rank")
    private int mRank;

    public long getCuteNum() {
        return mCuteNum;
    }

    public int getFamilyCost() {
        return mFamilyCost;
    }

    public int getRank() {
        return mRank;
    }
}
