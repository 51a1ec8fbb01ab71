/*
 * Wraps a response whose "data" object holds one integer count.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class FamilyAwardBagCountResult extends BaseResult{

	private static final long serialVersionUID = -9097148083851964905L;

	@SerializedName("data")private Data mData;

	/**
	 * Returns null when the response had no "data" object, so callers must check before calling
	 * getCount.
	 */
	public Data getData() {
		return mData;
	}
	
	public static class Data implements Serializable {
		private static final long serialVersionUID = 3309461141507502382L;

		@SerializedName("count")private int mCount;

		/**
		 * Is 0 when the "count" key is absent.
		 */
		public int getCount() {
			return mCount;
		}
	}
}
