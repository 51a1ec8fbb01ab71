package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * A spend rank of a room.
 */
public class RankSpendResult extends DataListResult<RankSpendResult.Data> {

    private static final long serialVersionUID = 282282769532399604L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 544080061589869257L;

        @SerializedName("expense_type")
        private ExpenseType mExpenseType;

        @SerializedName("spend_rank")
        private int mSpendRank;

        @SerializedName("_id")
        private long mId;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("coin_spend")
        private long mCoinSpend;

        @SerializedName("vip_type")
        private int mVipType;

        @SerializedName("type")
        private int mType;

        @SerializedName("cont")
        private String mCont;

        @SerializedName("vip")
        private int mVip;

        public ExpenseType getExpenseType() {
            return mExpenseType;
        }

        public void setExpenseType(ExpenseType expenseType) {
            this.mExpenseType = expenseType;
        }

        public int getSpendRank() {
            return mSpendRank;
        }

        public void setSpendRank(int spendRank) {
            this.mSpendRank = spendRank;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public long getCoinSpend() {
            return mCoinSpend;
        }

        public void setCoinSpend(long coinSpend) {
            this.mCoinSpend = coinSpend;
        }

        public VipType getVipType() {
            for (VipType v : VipType.values()) {
                if (v.getValue() == mVipType) {
                    return v;
                }
            }
            return VipType.NONE;
        }

        public void setVipType(VipType vipType) {
            this.mVipType = vipType.getValue();
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public String getCont() {
            return mCont;
        }

        public void setCont(String cont) {
            this.mCont = cont;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int vip) {
            this.mVip = vip;
        }
    }
}
