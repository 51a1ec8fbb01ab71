/*
 * Models a ranking list whose Data rows carry a user's id, nickname, picture, coin spend, vip and
 * priv codes, finance, love-group level, rank and intimacy, and a count, all read by Gson from the
 * annotated keys. Some getters reshape the raw values instead of returning them as stored.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class RankGroupResult extends DataListResult<RankGroupResult.Data> {

    private static final long serialVersionUID = 8930572974345012195L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 4027382216426687110L;
        /**
         * This field and expenseType have no annotation, so Gson fills them only from keys spelled
         * exactly like the field names. Otherwise they stay 0 and null until set through their
         * setters.
         */
        private int spendRank;

        @SerializedName("_id")
        private long mId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic")
        private String mPicUrl;

        @SerializedName("coin_spend")
        private long mCoinSpend;

        @SerializedName("vip")
        private int mVip;

        @SerializedName("priv")
        private int mType;

        @SerializedName("s")
        private String mDeviceType;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("level")
        private int mLoveGrouplevel;

        @SerializedName("rank")
        private int mLoveGroupRank;

        @SerializedName("intimate")
        private float mLoveGroupIntimate;

        @SerializedName("count")
        private long mCount;

        private ExpenseType expenseType;

        public long getId() {
            return mId;
        }

        public String getNickName() {
            // Returns the stored name passed through StringUtils.toDisplayText, not the raw value
            // that setNickName stores.
            return StringUtils.toDisplayText(mNickName);
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public long getCoinSpend() {
            return mCoinSpend;
        }

        public void setCoinSpend(long coinSpend) {
            mCoinSpend = coinSpend;
        }

        public Finance getFinance() {
            // When finance is missing, every call yields a new empty Finance, so changes made to
            // that object are not kept.
            return mFinance == null ? new Finance() : mFinance;
        }

        /**
         * Walks VipType.values() and returns the first constant whose getValue equals mVip; a code
         * with no match gives VipType.NONE.
         */
        public VipType getVipType() {
            for (VipType type : VipType.values()) {
                if (type.getValue() == mVip) {
                    return type;
                }
            }
            return VipType.NONE;
        }

        public int getVip() {
            return mVip;
        }

        public int getType() {
            return mType;
        }

        public String getDeviceType() {
            return mDeviceType;
        }

        public ExpenseType getExpenseType() {
            return expenseType;
        }

        public void setExpenseType(ExpenseType expenseType) {
            this.expenseType = expenseType;
        }

        public int getSpendRank() {
            return spendRank;
        }

        public void setSpendRank(int spendRank) {
            this.spendRank = spendRank;
        }

        public long getCont() {
            return mCount;
        }

        public int getLoveGroupRank() {
            return mLoveGroupRank;
        }

        public int getLoveGrouplevel() {
            return mLoveGrouplevel;
        }

        /**
         * Formats with the pattern 0.0 to one decimal place, so 7f gives 7.0 and 12.34f gives
         * 12.3. The separators follow the default locale.
         */
        public String getLoveGroupIntimate() {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(mLoveGroupIntimate);
        }
    }
}
