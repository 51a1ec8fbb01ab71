/*
 * Gson-mapped result of a login call: the "token" string, read through getAccessToken(), and the
 * "first_login" flag, read through isFristLogin().
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessToken implements Serializable {

	private static final long serialVersionUID = -3961886085111344321L;

	@SerializedName("token")
	private String mToken;

	@SerializedName("first_login")
	private boolean mFristLogin;
	
	public boolean isFristLogin() {
		return mFristLogin;
	}

	public String getAccessToken() {
		return mToken;
	}

}
