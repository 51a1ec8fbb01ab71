/*
 * Holds one coordinate pair deserialized by Gson: the JSON key x becomes the longitude and y the
 * latitude. Both stay strings, and the class has no setters.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 坐标数据
 *
 */

public class Coordinate implements Serializable {

    private static final long serialVersionUID = 4063361298579006506L;

    @SerializedName("x")
    private String mLongitude;

    @SerializedName("y")
    private String mLatitude;

    public String getLongitude() {
        return mLongitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

}
