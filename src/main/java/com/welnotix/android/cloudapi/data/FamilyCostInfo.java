/*
 * Holds one member's consumption figures from JSON: the current week's cost (curr_cost), the total
 * cost (total_cost) and last week's experience (last_exp). All three are ints with getters only.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 家族成员消耗信息
 *
 */

public class FamilyCostInfo implements Serializable {

    private static final long serialVersionUID = -8496346699285310312L;

    @SerializedName("curr_cost")
    private int mCurWeekCost;

    @SerializedName("total_cost")
    private int mTotalCost;

    @SerializedName("last_exp")
    private int mExperienceLastWeek;

    public int getCurWeekCost() {
        return mCurWeekCost;
    }

    public int getTotalCost() {
        return mTotalCost;
    }

    public int getLastWeekExperience() {
        return mExperienceLastWeek;
    }

}
