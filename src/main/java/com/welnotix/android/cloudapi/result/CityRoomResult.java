/*
 * Parses a "data" array of cities, each with a string id and a long count.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class CityRoomResult extends BaseResult {
    private static final long serialVersionUID = 8209255961608028486L;

    @SerializedName("data")
    private List<City> mData;

    /**
     * Returns the raw field, so it is null when "data" was missing; no empty list is created here.
     */
    public List<City> getData() {
        return mData;
    }

    public static class City implements Serializable {
        private static final long serialVersionUID = 8385412929456238197L;

        /**
         * The city is identified only by this "_id" string.
         */
        @SerializedName("_id")
        private String mId;
        @SerializedName("count")
        private long mCount;

        public String getId() {
            return mId;
        }

        public long getCount() {
            return mCount;
        }
    }
}
