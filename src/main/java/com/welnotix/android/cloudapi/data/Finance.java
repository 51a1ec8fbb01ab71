package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user's property: coins (lemons) held and spent, beans received, feathers.
 */
public class Finance implements Serializable {

    private static final long serialVersionUID = 876058894217204393L;

    @SerializedName("bean_count")
    private long mBeanCount;

    @SerializedName("coin_count")
    private int mCoinCount;

    @SerializedName("coin_spend_total")
    private long mCoinSpendTotal;

    @SerializedName("bean_count_total")
    private long mBeanCountTotal;

    @SerializedName("feather_count")
    private int mFeatherCount;

    @SerializedName("feather_receive_total")
    private long mFeatherReceiveTotal;

    public long getBeanCount() {
        return mBeanCount;
    }

    public void setBeanCount(long beanCount) {
        this.mBeanCount = beanCount;
    }

    public int getCoinCount() {
        return mCoinCount;
    }

    public void setCoinCount(int coinCount) {
        this.mCoinCount = coinCount;
    }

    public long getCoinSpendTotal() {
        return mCoinSpendTotal;
    }

    public void setCoinSpendTotal(long coinSpendTotal) {
        this.mCoinSpendTotal = coinSpendTotal;
    }

    public long getBeanCountTotal() {
        return mBeanCountTotal;
    }

    public void setBeanCountTotal(long beanCountTotal) {
        this.mBeanCountTotal = beanCountTotal;
    }

    public int getFeatherCount() {
        return mFeatherCount;
    }

    public void setFeatherCount(int featherCount) {
        this.mFeatherCount = featherCount;
    }

    public long getFeatherReceiveTotal() {
        return mFeatherReceiveTotal;
    }

    public void setFeatherReceiveTotal(long featherReceiveTotal) {
        this.mFeatherReceiveTotal = featherReceiveTotal;
    }
}
