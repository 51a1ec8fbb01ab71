package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.ArrayList;
import java.util.List;

/**
 * The red packet gifts.
 */
public class RedPacketListResult extends BaseResult {

    private static final long serialVersionUID = 884815164219217198L;

    @SerializedName("data")
    private List<Gift> mListData;

    public List<Gift> getListData() {
        if (mListData == null) {
            mListData = new ArrayList<Gift>();
        }
        return mListData;
    }

    public void setListData(List<Gift> listData) {
        this.mListData = listData;
    }

    public static class Gift extends GiftListResult.Gift {

        private static final long serialVersionUID = 588866103038954682L;
    }
}
