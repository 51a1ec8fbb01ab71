/*
 * Holds two guard lists from the "data" object: "curr_guards" and "last_champion" each become a
 * list of Guard.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuardListResult extends BaseResult {

    private static final long serialVersionUID = 4911143505957206018L;

    @SerializedName(value = "data")
    private Data mData;

    /**
     * Hands the null case to ReflectUtils.instantiateOrDefault instead of storing a new Data here.
     */
    public Data getData() {
        return ReflectUtils.instantiateOrDefault(mData, Data.class);
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -8924517964612349595L;

        @SerializedName(value = "last_champion")
        private List<Guard> lastChampionList;

        @SerializedName(value = "curr_guards")
        private List<Guard> currentGuardList;


        /**
         * When the field is null, a fresh empty list is returned on each call and is not stored,
         * so items added to it are lost. getLastChampionList below behaves the same way.
         */
        public List<Guard> getCurrentGuardList() {
            return currentGuardList == null ? new ArrayList<Guard>() : currentGuardList;
        }

        public List<Guard> getLastChampionList() {
            return lastChampionList == null ? new ArrayList<Guard>() : lastChampionList;
        }
    }
}
