/*
 * Parses a "data" object holding an id and a bag map from Long keys to Integer values.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.Map;

public class BagGiftResult extends BaseResult {

	private static final long serialVersionUID = -2313359799751724110L;

	@SerializedName("data")
	private Data mData;

	/**
	 * Creates and keeps an empty Data when "data" was absent; that Data then has id 0 and a null
	 * bag map.
	 */
	public Data getData() {
		if (mData == null) {
			mData = new Data();
		}
		return mData;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -5724461869039249459L;
		@SerializedName("_id")
		private long mId;
		@SerializedName("bag")
		private Map<Long, Integer> mBagMap;

		public long getId() {
			return mId;
		}

		public Map<Long, Integer> getBagMap() {
			return mBagMap;
		}
	}
}
