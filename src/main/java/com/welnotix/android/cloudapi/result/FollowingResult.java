/*
 * Reports whether the "following" flag inside "data" is true.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class FollowingResult extends BaseResult{

	@SerializedName("data")
	private Data mData;
	
	/**
	 * Returns false when "data" is absent, so a missing object counts as not following.
	 */
	public boolean isFollowing(){
		return mData != null && mData.mIsFollowing;
	}
	
	public static class Data{
		@SerializedName("following")
		private boolean mIsFollowing;
	}
	
}
