/*
 * Describes the device and app as a JSON payload: device id, provider, app name, system and
 * version, manufacturer, network type, channel, user id, model, an installed-app list and a time
 * value. Every field has a setter as well as a getter, so callers can fill an instance and have
 * Gson write it out under the keys given by SerializedName, or read one back the same way.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class AppInfoResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    /**
     * Fields are package-private, so classes in this package can also set them directly without
     * the setters.
     */
    @SerializedName("deviceID")
    String mDeviceID;
    @SerializedName("providersName")
    String mProvidersName;
    @SerializedName("currentAppName")
    String mAppName;
    /**
     * Starts as "Android" when built through the constructor; a "system" key in parsed JSON, or
     * setmSystem, replaces it.
     */
    @SerializedName("system")
    String mSystem = "Android";
    @SerializedName("systemVersion")
    String mSystemVersion;
    @SerializedName("manufacturer")
    String mManufacturer;
    @SerializedName("nettype")
    String mNetworkType;
    @SerializedName("appVersion")
    String mVersion;
    @SerializedName("channel")
    String mChannel;
    @SerializedName("userid")
    String mUserID;

    @SerializedName("model")
    String model;

    /**
     * Each entry maps "appName" to appLabel and "pkgName" to pkgName; the list stays null until it
     * is set or parsed.
     */
    @SerializedName("appList")
    List<AppInfo> appInfoList;

    /**
     * Written under "time" as a plain long; the code sets no unit and no default beyond zero.
     */
    @SerializedName("time")
    long time;

    /**
     * Returns the field as is, so it may be null, unlike the lazily created lists in other results
     * here.
     */
    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getmAppName() {
        return mAppName;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getmSystem() {
        return mSystem;
    }

    public void setmSystem(String mSystem) {
        this.mSystem = mSystem;
    }

    public String getmSystemVersion() {
        return mSystemVersion;
    }

    public void setmSystemVersion(String mSystemVersion) {
        this.mSystemVersion = mSystemVersion;
    }

    public String getmNetworkType() {
        return mNetworkType;
    }

    public void setmNetworkType(String mNetworkType) {
        this.mNetworkType = mNetworkType;
    }

    public String getmManufacturer() {
        return mManufacturer;
    }

    public void setmManufacturer(String mManufacturer) {
        this.mManufacturer = mManufacturer;
    }

    public String getmDeviceID() {
        return mDeviceID;
    }

    public void setmDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getmProvidersName() {
        return mProvidersName;
    }

    public void setmProvidersName(String mProvidersName) {
        this.mProvidersName = mProvidersName;
    }

    public String getmChannel() {
        return mChannel;
    }

    public void setmChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    /**
     * One installed app, reduced to its display label and package name.
     */
    public static class AppInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("appName")
        private String appLabel;
        @SerializedName("pkgName")
        private String pkgName;

        public String getAppLabel() {
            return appLabel;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
    }

}
