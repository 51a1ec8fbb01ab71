package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The gift catalogue: gifts and their categories.
 */
public class GiftListResult extends DataResult<GiftListResult.Data> {

    private static final long serialVersionUID = 894428841194381297L;

    /**
     * Never returns null: an empty Data is created and kept when "data" is absent.
     */
    @Override
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public static class Category implements Serializable {

        private static final long serialVersionUID = 219299832095588847L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("name")
        private String mName;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 257744963150904254L;

        @SerializedName("gifts")
        private List<Gift> mGiftList;

        @SerializedName("categories")
        private List<Category> mCategoryList;

        public List<Gift> getGiftList() {
            if (mGiftList == null) {
                mGiftList = new ArrayList<Gift>();
            }
            return mGiftList;
        }

        public void setGiftList(List<Gift> giftList) {
            this.mGiftList = giftList;
        }

        public List<Category> getCategoryList() {
            if (mCategoryList == null) {
                mCategoryList = new ArrayList<Category>();
            }
            return mCategoryList;
        }

        public void setCategoryList(List<Category> categoryList) {
            this.mCategoryList = categoryList;
        }
    }

    public static class Gift implements Serializable {

        private static final long serialVersionUID = 966073570905403504L;

        @SerializedName("name")
        private String mName;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("micon_url")
        private String mMIconUrl;

        @SerializedName("_id")
        private long mId;

        @SerializedName("swf_url")
        private String mSwfUrl;

        @SerializedName("coin_price")
        private long mCoinPrice;

        @SerializedName("pic_pre_url")
        private String mPicPreUrl;

        @SerializedName("mark_app")
        private String mMarkApp;

        @SerializedName("order")
        private int mOrder;

        @SerializedName("category_id")
        private long mCategoryId;

        @SerializedName("for_sale")
        private boolean mForSale;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("mtype")
        private int mMType;

        @SerializedName("description")
        private String mDescription;

        @SerializedName("gift_count")
        private int mGiftCount;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getmMIconUrl() {
            return mMIconUrl;
        }

        public void setmMIconUrl(String mIconUrl) {
            this.mMIconUrl = mIconUrl;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getSwfUrl() {
            return mSwfUrl;
        }

        public void setSwfUrl(String swfUrl) {
            this.mSwfUrl = swfUrl;
        }

        public long getCoinPrice() {
            return mCoinPrice;
        }

        public void setCoinPrice(long coinPrice) {
            this.mCoinPrice = coinPrice;
        }

        public String getPicPreUrl() {
            return mPicPreUrl;
        }

        public void setPicPreUrl(String picPreUrl) {
            this.mPicPreUrl = picPreUrl;
        }

        public String getMarkApp() {
            return mMarkApp;
        }

        public void setMarkApp(String markApp) {
            this.mMarkApp = markApp;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            this.mOrder = order;
        }

        public long getCategoryId() {
            return mCategoryId;
        }

        public void setCategoryId(long categoryId) {
            this.mCategoryId = categoryId;
        }

        public boolean isForSale() {
            return mForSale;
        }

        public void setForSale(boolean forSale) {
            this.mForSale = forSale;
        }

        public long getmRoomId() {
            return mRoomId;
        }

        public void setmRoomId(long roomId) {
            this.mRoomId = roomId;
        }

        public int getMType() {
            return mMType;
        }

        public void setMType(int mType) {
            this.mMType = mType;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        public int getGiftCount() {
            return mGiftCount;
        }

        public void setGiftCount(int giftCount) {
            this.mGiftCount = giftCount;
        }
    }
}
