/*
 * Reads a single "ttl" number from under "data". getData() returns null when the key is missing,
 * so check it before calling getTTL().
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class TTLResult extends BaseResult {
	@SerializedName("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data {
		@SerializedName("ttl")
		private long mTTL;

		public long getTTL() {
			return mTTL;
		}
	}
}
