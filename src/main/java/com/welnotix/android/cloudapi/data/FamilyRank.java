/*
 * Extends FamilyData with a rank and with a leader name read from the key leader_name instead of
 * leader_nick_name.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class FamilyRank extends FamilyData {

    private static final long serialVersionUID = -8149433767574779165L;

    @SerializedName("rank")
    private int mRank;

    @SerializedName("leader_name")
    private String mLeaderName;

    public int getRank() {
        return mRank;
    }

    /**
     * Overrides the parent getter, so on a FamilyRank getLeaderName never returns the parent's
     * leader_nick_name value.
     */
    @Override
    public String getLeaderName() {
        return StringUtils.nonNull(mLeaderName);
    }

}
