/*
 * Holds one error report as string fields that Gson maps to the short JSON keys in each
 * annotation. Callers fill it through the setters, since the class has no getters. Fields that are
 * never set stay null, and Gson's default serializer leaves null fields out of its output.
 */
package com.welnotix.android.sdk.core.exception;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExceptionResult implements Serializable {
    /**
     * Each annotation fixes the JSON key, so renaming a Java field leaves the serialized form
     * unchanged.
     */
    @SerializedName(value = "package")
	private String mPackageName;
    @SerializedName(value = "error_time")
	private String mErrorTime;
    @SerializedName(value = "ip")
	private String mIpAddress;
    @SerializedName(value = "version")
	private String mAppVersion;
    @SerializedName(value = "channel")
	private String mAppChannel;
    @SerializedName(value = "mid")
	private String mMid;
    @SerializedName(value = "splus")
	private String mSplus;
    @SerializedName(value = "rom")
	private String mRom;

	@SerializedName(value = "memory")
	private String memory;

	public final void setPackageName(String pName) {
		mPackageName = pName;
	}
	public final void setErrorTime(String errorTime) {
		mErrorTime = errorTime;
	}
	public final void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}
	public final void setAppChannel(String appChannel) {
		mAppChannel = appChannel;
	}
	public final void setMid(String mid) {
		mMid = mid;
	}
	public final void setSplus(String splus) {
		mSplus = splus;
	}
	public final void setRom(String rom) {
		mRom = rom;
	}
	public final void setMemory(String memory) {
		this.memory = memory;
	}
	public final void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}
	@Override
	public String toString() {
		// Uses the Java field names rather than the JSON keys, and an unset field prints as the
		// text null, for example mRom='null'.
		return "ExceptionResult{" +
				"mPackageName='" + mPackageName + '\'' +
				", mErrorTime='" + mErrorTime + '\'' +
				", mIpAddress='" + mIpAddress + '\'' +
				", mAppVersion='" + mAppVersion + '\'' +
				", mAppChannel='" + mAppChannel + '\'' +
				", mMid='" + mMid + '\'' +
				", mSplus='" + mSplus + '\'' +
				", mRom='" + mRom + '\'' +
				", memory='" + memory + '\'' +
				'}';
	}
}
