/*
 * Carries the current and the previous member cost rankings from "curr_rank" and "last_rank", with
 * getters that never return null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.FamilyMemberCostData;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家族成员消费排行
 *
 */
public class FamilyMemberCostListResult extends BaseResult{

	private static final long serialVersionUID = -2788385691545467650L;
	
	@SerializedName("data") private Data mData;

	/**
	 * Creates and stores an empty Data on the first call when "data" was absent, so later calls
	 * return that same instance.
	 */
	public Data getData() {
		if (mData == null) {
			mData = new Data();
		}
		return mData;
	}

	public static class Data implements Serializable{
		private static final long serialVersionUID = -1162194180913469998L;
		
		/**
		 * 当前消费排行榜
		 */
		@SerializedName("curr_rank") private List<FamilyMemberCostData> mCurList;
		/**
		 * 上期消费排行榜
		 */
		@SerializedName("last_rank") private List<FamilyMemberCostData> mLastList;
		
		/**
		 * Replaces a missing list with an empty ArrayList and stores it, so items that callers add
		 * are kept; getLastList does the same for the previous ranking.
		 */
		public List<FamilyMemberCostData> getCurList() {
			if (mCurList == null) {
				mCurList = new ArrayList<FamilyMemberCostData>();
			}
			return mCurList;
		}

		public List<FamilyMemberCostData> getLastList() {
			if (mLastList == null) {
				mLastList = new ArrayList<FamilyMemberCostData>();
			}
			return mLastList;
		}
	}
}
