/*
 * Serializable, Gson-mapped account state with a completeness flag, name and mobile binding flags,
 * and a "via" string. The binding flags are mutable after parsing. getVia passes its field through
 * ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * 账户状态数据类
 *
 */
public class AccountStatus implements Serializable {

	private static final long serialVersionUID = 419407509178446473L;

	@SerializedName("complete")
	private boolean mIsUserInfoComplete;
	
	@SerializedName("uname_bind")
	private boolean mIsNameBinded;
	
	@SerializedName("mobile_bind")
	private boolean mIsMobileBind;
	
	@SerializedName("via")
	private String mVia;

	public boolean isUserInfoComplete() {
		return mIsUserInfoComplete;
	}

	public boolean isNameBinded() {
		return mIsNameBinded;
	}
	
	/**
	 * Assignment is the return value, so this setter yields the new flag; setMobileBinded follows
	 * the same pattern.
	 */
	public boolean setNameBinded(boolean isNameBinded){
		return this.mIsNameBinded = isNameBinded;
	}

	public boolean isMobileBinded() {
		return mIsMobileBind;
	}
	
	public boolean setMobileBinded(boolean isMobileBind){
		return this.mIsMobileBind = isMobileBind;
	}
	
	public String getVia() {
		return ReflectUtils.instantiateOrDefault(mVia, String.class);
	}
}
