/*
 * Maps a reward entry whose id, desc and price are all strings. Only desc has accessors, and its
 * getter passes the value through ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class ShootReward {
	@SerializedName("id")
	private String mId;
	@SerializedName("desc")
	private String desc;
	@SerializedName("price")
	private String price;
	
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return ReflectUtils.instantiateOrDefault(this.desc, String.class);
	}
	
}
