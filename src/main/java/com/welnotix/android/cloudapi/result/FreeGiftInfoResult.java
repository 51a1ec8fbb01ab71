/*
 * Parses a free-gift info response whose "data" object carries two long values, from "time" and
 * "t", plus nested gift, activity and star objects. At every level a getter creates and stores an
 * empty object when that part was absent, so a chain such as getData().getStarInfo().getRank()
 * never meets null and returns defaults (null strings, 0, false). The nested types are non-static
 * inner classes, each tied to its enclosing instance.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

/**
 * 免费礼物信息
 */
public class FreeGiftInfoResult extends BaseResult {

    private static final long serialVersionUID = -560184754098147995L;
    @SerializedName("data")
    private Data data;

    /**
     * Creates Data on first need; because Data is an inner class, the new instance is bound to
     * this result.
     */
    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = -6623707803446021545L;
        @SerializedName("time")
        private long time;

        /**
         * The short JSON key "t" fills grabGiftTimeStamp, separately from "time"; both are 0 when
         * absent.
         */
        @SerializedName("t")
        private long grabGiftTimeStamp;

        @SerializedName("gift")
        private GiftInfo mGiftInfo;

        @SerializedName("activity")
        private ActionInfo mActionInfo;

        @SerializedName("star")
        private StarInfo mStarInfo;

        public long getGrabGiftTimeStamp() {
            return grabGiftTimeStamp;
        }

        public long getTime() {
            return time;
        }

        /**
         * Each of the three lazy getters stores the object it creates, so repeated calls return
         * the same object and changes to it are kept.
         */
        public ActionInfo getActionInfo() {
            if (mActionInfo == null) {
                mActionInfo = new ActionInfo();
            }
            return mActionInfo;
        }

        public StarInfo getStarInfo() {
            if (mStarInfo == null) {
                mStarInfo = new StarInfo();
            }
            return mStarInfo;
        }

        public GiftInfo getGiftInfo() {
            if (mGiftInfo == null) {
                mGiftInfo = new GiftInfo();
            }
            return mGiftInfo;
        }

        public class GiftInfo implements Serializable {
            @SerializedName("name")
            private String mGiftName;

            @SerializedName("img")
            private String mGiftImg;

            @SerializedName("id")
            private int mGiftId;

            public String getGiftImg() {
                return mGiftImg;
            }

            public String getGiftName() {
                return mGiftName;
            }
        }

        public class StarInfo implements Serializable {
            /**
             * mCount is a long and mRank an int, while mAttend is false when "attend" is absent.
             */
            @SerializedName("count")
            private long mCount;

            @SerializedName("rank")
            private int mRank;

            @SerializedName("attend")
            private boolean mAttend;

            public long getCount() {
                return mCount;
            }

            public int getRank() {
                return mRank;
            }

            public boolean isAttend() {
                return mAttend;
            }
        }

        public class ActionInfo implements Serializable {
            /**
             * All three activity fields are strings that stay null when missing, even after
             * getActionInfo supplies an empty ActionInfo.
             */
            @SerializedName("img")
            private String mImage;

            @SerializedName("desc")
            private String mDesc;

            @SerializedName("url")
            private String mUrl;

            public String getDesc() {
                return mDesc;
            }

            public String getImage() {
                return mImage;
            }

            public String getUrl() {
                return mUrl;
            }
        }
    }
}
