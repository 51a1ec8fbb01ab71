/*
 * Holds the count Gson reads from "feather_count", which stays 0 when the key is absent.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

public class FeatherInfo {

    @SerializedName(value="feather_count")
    private int mFeatherCount;

    public int getFeatherCount() {
        return mFeatherCount;
    }


}
