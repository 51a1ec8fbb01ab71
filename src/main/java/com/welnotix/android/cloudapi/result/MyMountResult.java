/*
 * Parses a user's mounts. data holds the user id and two maps: car maps string keys to long
 * values, and custom_car maps string keys to strings.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

public class MyMountResult extends BaseResult {
	private static final long serialVersionUID = -8044004089055174884L;

	public static class Data implements Serializable {
		@SerializedName("car")
		private HashMap<String, Long> mCars;

		@SerializedName("custom_car")
		private HashMap<String, String> mCustomCar;

		@SerializedName("_id")
		private long mUserId;

		public long getUserId() {
			return mUserId;
		}

		/**
		 * Returns the stored HashMap itself, or null if car was absent; changes made to it alter
		 * this result.
		 */
		public HashMap<String, Long> getCars() {
			return mCars;
		}

		public HashMap<String, String> getCustomCar() {
			return mCustomCar;
		}
	}

	@SerializedName("data")
	private Data mData;

	public Data getData() {
		return this.mData;
	}
}
