/*
 * Parses two maps from "data": live cities and all cities, each from a string key to an integer.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CitysResult extends BaseResult {
    private static final long serialVersionUID = 8209255961608028411L;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 8385412929456238154L;

        @SerializedName("citys_live")
        private Map<String, Integer> mLiveCitys;
        @SerializedName("citys")
        private Map<String, Integer> mAllCitys;

        /**
         * Returns a fresh empty HashMap on every call when the key was absent, without storing it,
         * so entries added to that map are lost on the next call; getAllCitys behaves the same.
         */
        public Map<String, Integer> getLiveCitys() {
            return (null != mLiveCitys) ? mLiveCitys : new HashMap<String, Integer>();
        }

        public Map<String, Integer> getAllCitys() {
            return (null != mAllCitys) ? mAllCitys : new HashMap<String, Integer>();
        }
    }
}
