package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's horn (broadcast) count.
 */
public class Horn implements Serializable {

    private static final long serialVersionUID = 368932370917846461L;

    @SerializedName("horn")
    private long mHorn;

    public long getHorn() {
        return mHorn;
    }

    public void setHorn(long horn) {
        this.mHorn = horn;
    }
}
