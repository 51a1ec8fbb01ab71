/*
 * Serializable, Gson-mapped account record carrying the numeric user id, name, avatar, "via" and
 * phone fields, plus two binding flags. The binding flags can be changed after parsing. Each
 * string getter passes its raw field through ReflectUtils.instantiateOrDefault with String.class
 * rather than returning the field directly.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * 用户账户数据类
 *
 */
public class AccountInfo implements Serializable{

	private static final long serialVersionUID = -2864689024433827268L;

	/**
	 * Gson fills these fields from the JSON keys named in the annotations; fields whose keys are
	 * absent keep Java defaults (0, false, null) until a getter post-processes them.
	 */
	@SerializedName("tuid")
	private long mTUID;
	
	@SerializedName("user_name")
	private String mUserName;
	
	@SerializedName("uname_bind")
	private boolean mIsNameBinded;
	
	@SerializedName("mobile_bind")
	private boolean mIsMobileBinded;
	
	@SerializedName("via")
	private String mVia;
	
	@SerializedName("pic")
	private String mPic;
	
	@SerializedName("mobile")
	private String mPhoneNum;

	public long getTUID() {
		return mTUID;
	}

	public String getUserName() {
		return ReflectUtils.instantiateOrDefault(mUserName, String.class);
	}

	public boolean isNameBinded() {
		return mIsNameBinded;
	}
	
	/**
	 * Returns the value just assigned, so a caller can set the flag and test it in one expression;
	 * setMobileBinded does the same.
	 */
	public boolean setNameBinded(boolean isNameBinded){
		return this.mIsNameBinded = isNameBinded;
	}

	public boolean isMobileBinded() {
		return mIsMobileBinded;
	}
	
	public boolean setMobileBinded(boolean isMobileBinded){
		return this.mIsMobileBinded = isMobileBinded;
	}
	
	public String getVia() {
		return ReflectUtils.instantiateOrDefault(mVia, String.class);
	}

	public String getPic() {
		return ReflectUtils.instantiateOrDefault(mPic, String.class);
	}

	public String getPhoneNum() {
		return ReflectUtils.instantiateOrDefault(mPhoneNum, String.class);
	}

}
