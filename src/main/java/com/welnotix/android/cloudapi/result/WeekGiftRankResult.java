/*
 * Maps a weekly gift ranking: the "data" array becomes a list of WeekGift entries, each describing
 * one gift (price, count, images, name, star limit) along with a MostUser record read from
 * "most_user". Both nested types implement Serializable alongside the outer result. Several values
 * have two getters, one returning the raw field and one a variant: getStarLimit turns the number
 * into text, and getmMostUser goes through ReflectUtils.instantiateOrDefault instead of returning
 * the bare field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeekGiftRankResult extends BaseResult {

    private static final long serialVersionUID = 3054334753857697816L;

    @SerializedName(value = "data")
    private List<WeekGift> mGiftWeekList;

    /**
     * A null list yields a new empty ArrayList that is not stored, so each such call gets a
     * distinct list and items added to it are dropped; call setGiftWeekList to keep a list.
     */
    public List<WeekGift> getGiftWeekList() {
        return mGiftWeekList == null ? new ArrayList<WeekGift>() : mGiftWeekList;
    }

    public void setGiftWeekList(List<WeekGift> mGiftWeekList) {
        this.mGiftWeekList = mGiftWeekList;
    }

    /**
     * Profile summary read from "most_user": an id, a number from "mm_no", a picture, a nickname
     * and Finance data.
     */
    public static class MostUser implements Serializable {

        private static final long serialVersionUID = 5812563029179221778L;

        @SerializedName(value = "_id")
        private long               mId;

        @SerializedName(value = "finance")
        private Finance             mFinance;
        @SerializedName(value = "mm_no")
        private long               mMM_No;

        @SerializedName(value = "pic")
        private String              pic;

        @SerializedName(value = "nick_name")
        private String              mNickName;

        public long getmId() {
            return mId;
        }

        public void setmId(long mId) {
            this.mId = mId;
        }

        public long getmMM_No() {
            return mMM_No;
        }

        public void setmMM_No(long mMM_No) {
            this.mMM_No = mMM_No;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getmNickName() {
            return mNickName;
        }

        public void setmNickName(String mNickName) {
            this.mNickName = mNickName;
        }

        public Finance getmFinance() {
            return mFinance;
        }

        public void setmFinance(Finance mFinance) {
            this.mFinance = mFinance;
        }

    }

    /**
     * One gift row of the ranking; when a key is missing, Gson leaves its numeric field at 0 and
     * its object field at null.
     */
    public static class WeekGift implements Serializable {

        private static final long serialVersionUID = 5860263029179221778L;
        @SerializedName(value = "most_user")
        private MostUser            mMostUser;
        @SerializedName(value = "star_limit")
        private long               mStarLimit;      // 发送该礼物需要达到的等级
        /**
         * Read from "coins" and kept apart from coinPrice; nothing in this class combines the two.
         */
        @SerializedName(value = "coins")
        private long               mCoin;
        /**
         * The row's own "_id", distinct from gift_id read from "gift_id"; getId and getmId both
         * return it.
         */
        @SerializedName(value = "_id")
        private long               mId;


        @SerializedName(value = "count")
        private long               mCount;          // 赠送数量
        @SerializedName(value = "coin_price")
        private long               coinPrice;       // 单价

        @SerializedName(value = "most_user_count")
        private long               mMostUserCount;

        /**
         * Two separate image strings: "pic_url" goes here and "pic" goes into mStarPic;
         * getGiftPicUrl and getmGiftPicUrl both return this one.
         */
        @SerializedName(value = "pic_url")
        private String              mGiftPicUrl;
        @SerializedName(value = "pic")
        private String              mStarPic;
        @SerializedName(value = "name")
        private String              mGiftName;
        @SerializedName(value = "gift_id")
        private long               gift_id;

        /**
         * This Finance and the one in MostUser come from different "finance" keys, one on the gift
         * row and one nested under "most_user".
         */
        @SerializedName(value = "finance")
        private Finance             mFinance;

        @SerializedName(value = "nick_name")
        private String              nickName;

        /**
         * Has no matching setter, unlike most fields here, so the count stays as Gson filled it.
         */
        public long getCount() {
            return mCount;
        }


        public long getCoinPrice() {
            return coinPrice;
        }

        public void setCoinPrice(long coinPrice) {
            this.coinPrice = coinPrice;
        }

        public long getmMostUserCount() {
            return mMostUserCount;
        }

        public void setmMostUserCount(long mMostUserCount) {
            this.mMostUserCount = mMostUserCount;
        }

        public long getmId() {
            return mId;
        }

        public void setmId(long mId) {
            this.mId = mId;
        }

        public long getmCoin() {
            return mCoin;
        }

        public void setmCoin(long mCoin) {
            this.mCoin = mCoin;
        }

        public String getmGiftPicUrl() {
            return mGiftPicUrl;
        }

        public void setmGiftPicUrl(String mGiftPicUrl) {
            this.mGiftPicUrl = mGiftPicUrl;
        }

        public String getmStarPic() {
            return mStarPic;
        }

        public void setmStarPic(String mStarPic) {
            this.mStarPic = mStarPic;
        }

        public String getGiftName() {
            return mGiftName;
        }

        public void setGiftName(String mGiftName) {
            this.mGiftName = mGiftName;
        }

        public long getmStarLimit() {
            return mStarLimit;
        }

        public void setmStarLimit(long mStarLimit) {
            this.mStarLimit = mStarLimit;
        }

        public long getGift_id() {
            return gift_id;
        }

        public void setGift_id(long gift_id) {
            this.gift_id = gift_id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public Finance getmFinance() {
            return mFinance;
        }

        public void setmFinance(Finance mFinance) {
            this.mFinance = mFinance;
        }

        /**
         * Passes mMostUser and the MostUser class to ReflectUtils.instantiateOrDefault instead of
         * returning the field directly; the setter still stores whatever it is given, null
         * included.
         */
        public MostUser getmMostUser() {
            return ReflectUtils.instantiateOrDefault(mMostUser, MostUser.class);
        }

        public void setmMostUser(MostUser mMostUser) {
            this.mMostUser = mMostUser;
        }

        /**
         * Same value as getmId; both read mId.
         */
        public long getId() {
            return mId;
        }

        public String getGiftPicUrl() {
            return mGiftPicUrl;
        }

        /**
         * Returns the star limit as text via StringUtils.formatNumber, while getmStarLimit returns
         * the raw long.
         */
        public String getStarLimit() {
            return StringUtils.formatNumber(mStarLimit);
        }
    }
}
