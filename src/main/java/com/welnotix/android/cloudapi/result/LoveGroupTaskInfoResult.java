/*
 * Holds the parsed response for the task and intimacy point summary. Gson fills mData from the
 * data key. Data carries the level, current and daily intimacy values with their top values,
 * several per-task status and progress fields, an id and a timestamp. Every member is a plain
 * field with a getter and setter, and nothing is computed or checked, so missing keys leave zeros
 * or null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * [汇总任务与亲密点数]响应结果类
 *
 */
public class LoveGroupTaskInfoResult extends BaseResult {
	/**
	 * Filled from the JSON data key. It stays null when the response has no such key, and getmData
	 * then returns null, so callers check it before reading task fields.
	 */
	@SerializedName("data")
	private Data mData;

	public Data getmData() {
		return mData;
	}
	public void setmData(Data mData) {
		this.mData = mData;
	}

	/**
	 * Non-static inner class: creating one with new outside the result needs an enclosing
	 * LoveGroupTaskInfoResult instance, as in result.new Data().
	 */
	public class Data {
		/**
		 * level and every status field below are ints, and this class defines no constants for
		 * their values.
		 */
		@SerializedName("level")
		private int level;

		/**
		 * The intimacy amounts and their top values are floats, so fractional JSON numbers keep
		 * their decimals.
		 */
		@SerializedName("day_intimate")
		private float day_intimate;

		@SerializedName("day_intimate_top")
		private float day_intimate_top;

		@SerializedName("task2_nofree_status")
		private int task2_nofree_status;

		@SerializedName("_id")
		private String _id;

		@SerializedName("task1_into_room")
		private int task1_into_room;

		/**
		 * A long, so numbers above 2147483647 parse without overflow; this class does not fix the
		 * unit.
		 */
		@SerializedName("timestamp")
		private long timestamp;

		/**
		 * task5 has three related values: process, intimate top and finish status. The class does
		 * not compare process with the top or derive the status; it only stores what was parsed.
		 */
		@SerializedName("task5_process")
		private float task5_process;

		@SerializedName("task5_intimate_top")
		private float task5_intimate_top;

		@SerializedName("task5_finish_status")
		private int task5_finish_status;

		@SerializedName("intimate")
		private float intimate;

		@SerializedName("task4_talk_status")
		private int task4_talk_status;

		@SerializedName("intimate_top")
		private float intimate_top;

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public float getDay_intimate_top() {
			return day_intimate_top;
		}

		public void setDay_intimate_top(float day_intimate_top) {
			this.day_intimate_top = day_intimate_top;
		}

		public float getDay_intimate() {
			return day_intimate;
		}

		public void setDay_intimate(float day_intimate) {
			this.day_intimate = day_intimate;
		}

		public void setTask5_process(float task5_process) {
			this.task5_process = task5_process;
		}

		public float getTask5_process() {
			return task5_process;
		}

		public void setTask5_intimate_top(float task5_intimate_top) {
			this.task5_intimate_top = task5_intimate_top;
		}

		public float getTask5_intimate_top() {
			return task5_intimate_top;
		}

		public void setTask5_finish_status(int task5_finish_status) {
			this.task5_finish_status = task5_finish_status;
		}

		public int getTask5_finish_status() {
			return task5_finish_status;
		}

		public void setIntimate(float intimate) {
			this.intimate = intimate;
		}

		public float getIntimate() {
			return intimate;
		}

		public void setTask4_talk_status(int task4_talk_status) {
			this.task4_talk_status = task4_talk_status;
		}

		public int getTask4_talk_status() {
			return task4_talk_status;
		}

		public void setIntimate_top(float intimate_top) {
			this.intimate_top = intimate_top;
		}

		public float getIntimate_top() {
			return intimate_top;
		}

		public void setTask2_nofree_status(int task2_nofree_status) {
			this.task2_nofree_status = task2_nofree_status;
		}

		public int getTask2_nofree_status() {
			return task2_nofree_status;
		}

		public void set_id(String _id) {
			this._id = _id;
		}

		public String get_id() {
			return _id;
		}

		public void setTask1_into_room(int task1_into_room) {
			this.task1_into_room = task1_into_room;
		}

		public int getTask1_into_room() {
			return task1_into_room;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
