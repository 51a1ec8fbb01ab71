package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.GiftListResult;

/**
 * A gift in the user's bag: a gift plus how many of it the bag holds.
 */
public class BagGift extends GiftListResult.Gift {

    private static final long serialVersionUID = 522777945596903622L;

    @SerializedName("num")
    private long mNum;

    public BagGift() {
    }

    /**
     * A bag entry for the given gift; the count starts at 0.
     */
    public BagGift(GiftListResult.Gift gift) {
        setId(gift.getId());
        setName(gift.getName());
        setPicUrl(gift.getPicUrl());
        setSwfUrl(gift.getSwfUrl());
        setCoinPrice(gift.getCoinPrice());
        setCategoryId(gift.getCategoryId());
        setOrder(gift.getOrder());
        setPicPreUrl(gift.getPicPreUrl());
    }

    public long getNum() {
        return mNum;
    }

    public void setNum(long num) {
        this.mNum = num;
    }
}
