/*
 * Models a PK between two stars as parsed by Gson. data.pk holds a total plus the star and the
 * opposing vs_star, each with an id, a picture, a nickname and a current value. Callers walk
 * getData().getPkInfo().getPKStar() and getVSStar(). No getter substitutes defaults, so each level
 * can be null when its key is missing. The nested StarRoomPkTestResult reads the same "pk" key but
 * keeps it as an untyped map.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

public class StarRoomPkResult extends BaseResult {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    /**
     * Declares its own Data, which shadows StarRoomPkResult.Data inside this class, so getData()
     * here returns the map-based form.
     */
    public static class StarRoomPkTestResult extends BaseResult {
        @SerializedName("data")
        private Data mData;

        public Data getData() {
            return mData;
        }

        /**
         * With HashMap<String, Object>, Gson's default Object handling keeps the raw pk object:
         * nested objects become maps and numbers become Double.
         */
        public static class Data {
            @SerializedName("pk")
            private HashMap<String, Object> pkMap;

            public HashMap<String, Object> getPkHashMap() {
                return pkMap;
            }
        }
    }

    public static class Data {
        @SerializedName("pk")
        private PK mPk;

        public PK getPkInfo() {
            return mPk;
        }
    }

    public static class PK implements Serializable {
        @SerializedName("total")
        private long mTotal;
        @SerializedName("star")
        private Star mPkStar;
        @SerializedName("vs_star")
        private Star mVsStar;

        public Star getPKStar() {
            return mPkStar;
        }

        public Star getVSStar() {
            return mVsStar;
        }

        public long getTotal() {
            return mTotal;
        }
    }

    public static class Star implements Serializable {
        @SerializedName("_id")
        private long mId;
        @SerializedName("pic")
        private String mPic;
        @SerializedName("nick_name")
        private String mNickName;
        /**
         * The current value arrives under "curr" and is returned as a long without any scaling.
         */
        @SerializedName("curr")
        private long mCurrentJuice;

        public long getId() {
            return mId;
        }

        public String getPic() {
            return mPic;
        }

        public String getNickName() {
            return mNickName;
        }

        public long getCurrentJuice() {
            return mCurrentJuice;
        }
    }
}
