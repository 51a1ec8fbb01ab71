package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The mount (car) catalogue; mounts no longer on sale come apart.
 */
public class MountListResult extends DataListResult<MountListResult.MountItem> {

    private static final long serialVersionUID = 839392761032466109L;

    @SerializedName("no_sale_data_list")
    private List<MountListResult.MountItem> mNoSaleDataList;

    @SerializedName("categories_list")
    private List<MountListResult.CategoriesItem> mCategoriesList;

    public List<MountListResult.MountItem> getNoSaleDataList() {
        return mNoSaleDataList;
    }

    public void setNoSaleDataList(List<MountListResult.MountItem> noSaleDataList) {
        this.mNoSaleDataList = noSaleDataList;
    }

    public List<MountListResult.CategoriesItem> getCategoriesList() {
        return mCategoriesList;
    }

    public void setCategoriesList(List<MountListResult.CategoriesItem> categoriesList) {
        this.mCategoriesList = categoriesList;
    }

    public static class CategoriesItem implements Serializable {

        private static final long serialVersionUID = 282120064731424451L;

        @SerializedName("order")
        private int mOrder;

        @SerializedName("_id")
        private long mId;

        @SerializedName("status")
        private boolean mStatus;

        @SerializedName("name")
        private String mName;

        public CategoriesItem() {
        }

        public CategoriesItem(String name, boolean status) {
            this.mName = name;
            this.mStatus = status;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            this.mOrder = order;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public boolean getStatus() {
            return mStatus;
        }

        public void setStatus(boolean status) {
            this.mStatus = status;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }
    }

    public static class MountItem implements Serializable {

        private static final long serialVersionUID = 148239065892736609L;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("name")
        private String mName;

        @SerializedName("price")
        private long mPrice;

        @SerializedName("effective_time")
        private long mEffectiveTime;

        @SerializedName("_id")
        private long mId;

        @SerializedName("format_price")
        private String mFormatPrice;

        @SerializedName("sale")
        private boolean mSale;

        @SerializedName("vip_mount")
        private boolean mVipMount;

        @SerializedName("swf_url")
        private String mSwfUrl;

        @SerializedName("enter_info")
        private String mEnterInfo;

        @SerializedName("category_id")
        private int mCategoryId;

        @SerializedName("unlock")
        private boolean mUnlock;

        @SerializedName("unlock_level")
        private int mUnlockLevel;

        @SerializedName("order")
        private int mOrder;

        @SerializedName("unlock_desc")
        private String mUnlockDesc;

        @SerializedName("award_days")
        private int mAwardDays;

        @SerializedName("desc")
        private String mDesc;

        @SerializedName("custom")
        private boolean mCustom;

        @SerializedName("renew")
        private boolean mRenew;

        @SerializedName("status")
        private boolean mStatus;

        @SerializedName("putable")
        private boolean mPutable;

        @SerializedName("pic_pre_url")
        private String mPicPreUrl;

        @SerializedName("exp_ratio_per")
        private int mExpRatioPer;

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public long getPrice() {
            return mPrice;
        }

        public void setPrice(long price) {
            this.mPrice = price;
        }

        public long getEffectiveTime() {
            return mEffectiveTime;
        }

        public void setEffectiveTime(long effectiveTime) {
            this.mEffectiveTime = effectiveTime;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getFormatPrice() {
            return mFormatPrice;
        }

        public void setFormatPrice(String formatPrice) {
            this.mFormatPrice = formatPrice;
        }

        public boolean isSale() {
            return mSale;
        }

        public void setSale(boolean sale) {
            this.mSale = sale;
        }

        public boolean isVipMount() {
            return mVipMount;
        }

        public void setVipMount(boolean vipMount) {
            this.mVipMount = vipMount;
        }

        public String getSwfUrl() {
            return mSwfUrl;
        }

        public void setSwfUrl(String swfUrl) {
            this.mSwfUrl = swfUrl;
        }

        public String getEnterInfo() {
            return mEnterInfo;
        }

        public void setEnterInfo(String enterInfo) {
            this.mEnterInfo = enterInfo;
        }

        public int getCategoryId() {
            return mCategoryId;
        }

        public void setCategoryId(int categoryId) {
            this.mCategoryId = categoryId;
        }

        public boolean isUnlock() {
            return mUnlock;
        }

        public void setUnlock(boolean unlock) {
            this.mUnlock = unlock;
        }

        public int getUnlockLevel() {
            return mUnlockLevel;
        }

        public void setUnlockLevel(int unlockLevel) {
            this.mUnlockLevel = unlockLevel;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            this.mOrder = order;
        }

        public String getUnlockDesc() {
            return mUnlockDesc;
        }

        public void setUnlockDesc(String unlockDesc) {
            this.mUnlockDesc = unlockDesc;
        }

        public int getAwardDays() {
            return mAwardDays;
        }

        public void setAwardDays(int awardDays) {
            this.mAwardDays = awardDays;
        }

        public String getDesc() {
            return mDesc;
        }

        public void setDesc(String desc) {
            this.mDesc = desc;
        }

        public boolean isCustom() {
            return mCustom;
        }

        public void setCustom(boolean custom) {
            this.mCustom = custom;
        }

        public boolean isRenew() {
            return mRenew;
        }

        public void setRenew(boolean renew) {
            this.mRenew = renew;
        }

        public boolean getStatus() {
            return mStatus;
        }

        public void setStatus(boolean status) {
            this.mStatus = status;
        }

        public boolean isPutable() {
            return mPutable;
        }

        public void setPutable(boolean putable) {
            this.mPutable = putable;
        }

        public String getPicPreUrl() {
            return mPicPreUrl;
        }

        public void setPicPreUrl(String picPreUrl) {
            this.mPicPreUrl = picPreUrl;
        }

        public int getExpRatioPer() {
            return mExpRatioPer;
        }

        public void setExpRatioPer(int expRatioPer) {
            this.mExpRatioPer = expRatioPer;
        }

        /**
         * The experience bonus line, or "" when the mount gives none.
         */
        public String getExpRatioStr(android.content.Context context) {
            return mExpRatioPer > 0 ? context.getString(com.welnotix.android.R.string.mount_attribute_experience_addition, mExpRatioPer) : "";
        }
    }
}
