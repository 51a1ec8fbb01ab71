/*
 * Reads one integer from the top-level JSON key "dice_count", not from a nested data object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 节日骰子数量
 */
public class FestivalInfoResult extends BaseResult {

    private static final long serialVersionUID = -2165349273578252011L;
    @SerializedName("dice_count")
    private int mCoint;

    /**
     * Returns 0 when the key is absent.
     */
    public int getCoint() {
        return mCoint;
    }
}
