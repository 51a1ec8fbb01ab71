/*
 * Holds a mobile number and its bound flag, filled by Gson from "mobile" and "mobile_bind" and
 * exposed only through getters.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDetailInfo implements Serializable{
	
	private static final long serialVersionUID = 8637986672546457230L;
	
	@SerializedName("mobile")
	private String mobile;
	
	@SerializedName("mobile_bind")
	private boolean mobileBind;
	
	public boolean isMobileBind() {
		return mobileBind;
	}

	public String getMobile() {
		return mobile;
	}
	
	

}
