/*
 * Parses a "data" array of gifts into a list that getListData never returns as null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BellGiftListResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -6271609540061480935L;

    @SerializedName("data")
    private List<Gift> mData;

    public List<Gift> getListData() {
        if (mData == null) {
            mData = new ArrayList<Gift>();
        }
        return mData;
    }

    /**
     * Adds nothing to RedPacketListResult.Gift; it gives the same fields a separate type for this
     * list.
     */
    public static class Gift extends RedPacketListResult.Gift implements Serializable {
    }
}
