/*
 * Builds a report about a socket connection attempt: device and app details, the socket URL, the
 * user's name, id and level, location, network flags, room, error message and count, success flag,
 * and start and end times. Values go in only through setters, and the only way out is toString.
 * toString serializes every field with JSONUtils and Base64-encodes the JSON. Whatever was set
 * before toString is called decides the report; unset fields keep null, 0 or false.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.support.upyun.Base64Coder;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class SocketIoErrorData implements Serializable {
    private static final long serialVersionUID = -3961566085111344321L;
    @SerializedName("platform")
    private String platform;
    @SerializedName("model")
    private String model;
    @SerializedName("os")
    private String os;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("channel")
    private String channel;
    @SerializedName("socketUrl")
    private String socketUrl;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userId")
    private long userId;
    @SerializedName("userLevel")
    private long userLevel;
    @SerializedName("location")
    private String location;
    /**
     * mobileNet and wifiMode are separate flags, and nothing here stops both being true or both
     * false.
     */
    @SerializedName("mobileNet")
    private boolean mobileNet;
    @SerializedName("wifiMode")
    private boolean wifiMode;
    @SerializedName("roomId")
    private long roomId;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("errorCount")
    private int errorCount;
    @SerializedName("success")
    private boolean success;
    /**
     * Start and end times are stored as given; this class does not check that endTime follows
     * startTime, nor does it work out a duration.
     */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserLevel(long userLevel) {
        this.userLevel = userLevel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMobileNet(boolean mobileNet) {
        this.mobileNet = mobileNet;
    }

    public void setWifiMode(boolean wifiMode) {
        this.wifiMode = wifiMode;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Uses the same encoding as MobileExtraData.toString, and the first five keys match that
        // class's keys.
        return Base64Coder.encode(JSONUtils.toJson(this));
    }

}
