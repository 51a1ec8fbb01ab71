/*
 * Parses a response whose "data" object describes one user's membership of a group: its "_id"
 * string, the user and group ids, a timestamp, a level and a float "intimate" value. The setters
 * allow a caller to build or change a Data object after it has been parsed.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class UserLoveGroupResult extends BaseResult {

	@SerializedName(value = "data")
	private Data mData;

	public Data getmData() {
		return mData;
	}

	public void setmData(Data mData) {
		this.mData = mData;
	}

	/**
	 * Keys missing from the JSON keep Java defaults: null for _id, 0 for the int and long fields,
	 * and 0.0 for intimate.
	 */
	public static class Data implements Serializable {
		@SerializedName(value = "_id")
		private String _id;
		@SerializedName(value = "user_id")
		private int user_id;
		@SerializedName(value = "timestamp")
		private long timestamp;
		@SerializedName(value = "level")
		private int level;
		@SerializedName(value = "intimate")
		private float intimate;
		@SerializedName(value = "group_id")
		private int group_id;

		public void set_id(String _id) {
			this._id = _id;
		}

		public String get_id() {
			return this._id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public int getUser_id() {
			return this.user_id;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getLevel() {
			return this.level;
		}

		public void setIntimate(float intimate) {
			this.intimate = intimate;
		}

		public float getIntimate() {
			return this.intimate;
		}

		public void setGroup_id(int group_id) {
			this.group_id = group_id;
		}

		public int getGroup_id() {
			return this.group_id;
		}

	}
}
