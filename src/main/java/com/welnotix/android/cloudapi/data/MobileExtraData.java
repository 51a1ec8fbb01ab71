/*
 * Bundles client device details: platform, model, OS, app version and channel. The constructor
 * sets them all and there are no setters, so callers build a new object to change any value.
 * toString is not a readable dump: it turns the whole object into JSON with JSONUtils and
 * Base64-encodes that text, so string concatenation of this object yields the encoded payload.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.support.upyun.Base64Coder;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class MobileExtraData implements Serializable {
    private static final long serialVersionUID = -3961886085111344321L;
    @SerializedName("platform")
    private String mPlatform;
    @SerializedName("model")
    private String mModel;
    @SerializedName("os")
    private String mOs;
    @SerializedName("appVersion")
    private String mAppVersion;
    @SerializedName("channel")
    private String mChannel;

    public String getPlatform() {
        return mPlatform;
    }

    public String getModel() {
        return mModel;
    }

    public String getOs() {
        return mOs;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getChannel() {
        return mChannel;
    }

    public MobileExtraData(String platform, String model, String os, String appVersion, String channel) {
        mPlatform = platform;
        mModel = model;
        mOs = os;
        mAppVersion = appVersion;
        mChannel = channel;
    }

    @Override
    public String toString() {
        // Every SerializedName field goes into the output, so adding a field also changes this
        // encoded string.
        return Base64Coder.encode(JSONUtils.toJson(this));
    }
}
