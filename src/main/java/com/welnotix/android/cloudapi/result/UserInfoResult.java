/*
 * Wraps a UserInfo payload and adds an access token that is not bound to any JSON key, so callers
 * set it themselves.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.UserInfo;

public class UserInfoResult extends DataResult<UserInfo> implements Cloneable {
	private static final long serialVersionUID = -1702800769191314999L;
	private String mAccessToken;

	@Override
	public UserInfo getData() {
		// Creates an empty UserInfo on first access, so callers never receive null.
		if(mData == null){
			mData = new UserInfo();
		}
		return mData;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String mAccessToken) {
		this.mAccessToken = mAccessToken;
	}
	
	@Override
	public UserInfoResult clone() {
		// Delegates to super.clone; if that throws, the stack trace is printed and null is
		// returned.
		UserInfoResult userInfoResult = null;
		try {
			userInfoResult = (UserInfoResult) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return userInfoResult;
	}

}
