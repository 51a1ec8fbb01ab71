/*
 * Holds a Gson-mapped address (province, city, district, and coordinates kept as strings) and
 * turns it into a short display label. getLocation trims the province and city suffixes, chooses
 * which two parts to join with a hyphen, and otherwise falls back to a fixed label or an empty
 * string.
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = -7674091275173200707L;
    /**
     * 省份
     */
    @SerializedName(value = "province")
    private String mProvince;
    /**
     * 城市
     */
    @SerializedName(value = "city")
    private String mCity;
    /**
     * 地域
     */
    @SerializedName(value = "region")
    private String mDistrict;
    /**
     * x坐标
     */
    @SerializedName(value = "coordinate_x")
    private String mLongitude;
    /**
     * y坐标
     */
    @SerializedName(value = "coordinate_y")
    private String mLatitude;

    public Location() {
        super();
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    /**
     * Shortcut that falls back to the fixed label when nothing usable is found.
     */
    public static String getLocation(Location location) {
        return getLocation(location, true);
    }

    /**
     * With useDefault false, a null location or an empty province yields an empty string; with
     * true, it yields the fixed label.
     */
    public static String getLocation(Location location, boolean useDefault) {
        String value = "";
        if (useDefault) {
            value = "么么星球";
        }
        if (location != null) {
            String province = location.getProvince();
            if (!TextUtils.isEmpty(province)) {
                String city = location.getCity();
                String district = location.getDistrict();
                // At most one suffix is stripped from the province, e.g. 广东省 becomes 广东.
                if (province.endsWith("省")) {
                    province = province.replace("省", "");
                } else if (province.endsWith("市")) {
                    province = province.replace("市", "");
                }
                // City may be null; this check avoids calling endsWith on it.
                if (city != null && city.endsWith("市")) {
                    city = city.replace("市", "");
                }
                // municipalities and Hong Kong show city and district instead of province and city
                if (province.contains("北京") || province.contains("天津") || province.contains("上海") || province.contains("重庆") || province.contains("香港")) {
                    // E.g. province 上海市, city 上海市 and district 浦东新区 reduce the province to 上海, so
                    // the result is 上海-浦东新区.
                    value = String.format("%s-%s", city, district);
                } else {
                    // E.g. 广东省 and 深圳市 give 广东-深圳.
                    value = String.format("%s-%s", province, city);
                }
            }
        }
        return value;
    }
}
