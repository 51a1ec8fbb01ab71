/*
 * Describes one purchasable number read from JSON by Gson: its id, length, price, a separate
 * display price and a sale status. getSaleStatus returns a value meant to be compared with SALE,
 * NOSALE or SOLD.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 萌号数据
 *
 */

public class CuteNum {

    @SerializedName("_id")
    private long mId;

    @SerializedName("length")
    private int mLength;

    @SerializedName("price")
    private int mPrice;

    @SerializedName("sale")
    private int mSale;

    /**
     * show_price is stored apart from price. getPrice and getFormatPrice both ignore it.
     */
    @SerializedName("show_price")
    private int mShowPrice;

    // 销售状态：1：上架，2：未上架，3：已售出
    public static final int SALE = 1;

    public static final int NOSALE = 2;

    public static final int SOLD = 3;

    public long getId() {
        return mId;
    }

    public int getSaleStatus() {
        return mSale;
    }

    public int getLength() {
        return mLength;
    }

    public int getPrice() {
        return mPrice;
    }

    /**
     * Passes the raw integer price, not show_price, to StringUtils.formatPrice.
     */
    public String getFormatPrice() {
        return StringUtils.formatPrice(mPrice);
    }

    public int getShowPrice() {
        return mShowPrice;
    }

}
