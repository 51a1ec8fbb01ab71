/*
 * Parses a user's medal summary. The nested Data type holds three integer counts and a list of
 * Badge entries, each of which describes one medal with its pictures, description, expiry, cost
 * fields and flags. getData returns null when the response has no "data" object. Badge getters
 * return raw JSON values and do no conversion.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMedalsResult extends BaseResult {

	private static final long serialVersionUID = 1009271245152242400L;
	@SerializedName(value = "data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 5617727518386983248L;
		/**
		 * The keys medal1, medal2 and medal3 map to the bronze, silver and gold counts in that
		 * order; a missing key leaves its count at 0.
		 */
		@SerializedName(value = "medal1")
		private int mBronze;
		@SerializedName(value = "medal2")
		private int mSilver;
		@SerializedName(value = "medal3")
		private int mGold;
		@SerializedName(value = "medal_list")
		private List<Badge> mBadgeList;

		public int getBronzeMedal() {
			return mBronze;
		}

		public int getSilverMedal() {
			return mSilver;
		}

		public int getGoldMedal() {
			return mGold;
		}

		public List<Badge> getBadgeList() {
			// A missing "medal_list" is replaced by an empty list that is stored in the field, so
			// later calls return the same list instance.
			if (mBadgeList == null) {
				mBadgeList = new ArrayList<Badge>();
			}
			return mBadgeList;
		}
	}

	public static class Badge implements Serializable {
		private static final long serialVersionUID = -826061979368119251L;
		@SerializedName(value = "_id")
		private long mId;
		@SerializedName(value = "pic_url")
		private String mPicUrl;
		@SerializedName(value = "desc")
		private String mDesc;
		@SerializedName(value = "small_pic")
		private String mSmallPic;
		@SerializedName(value = "expire")
		private long mExpire;
		@SerializedName(value = "award")
		private boolean mAward;
		@SerializedName(value = "grey_pic")
		private String mGreyPic;
		/**
		 * expiry_days is kept as a string, so any arithmetic on it first needs parsing.
		 */
		@SerializedName(value = "expiry_days")
		private String mExpiryDay;
		@SerializedName(value = "medal_type")
		private String mMedalType;
		/**
		 * coins and sum_cost are also kept as strings, not numbers.
		 */
		@SerializedName(value = "coins")
		private String mCoins;
		@SerializedName(value = "sum_cost")
		private String mSumCost;
		@SerializedName(value = "name")
		private String mName;
		/**
		 * If "type" is absent, the initializer value 1 stays, because Gson builds Badge through
		 * its no-argument constructor.
		 */
		@SerializedName(value = "type")
		private int type = 1;
		/**
		 * Likewise, this flag stays false unless the response sets "is_mvip".
		 */
		@SerializedName(value = "is_mvip")
		private boolean mIsMvip = false;

		public long getmId() {
			return mId;
		}

		public String getmDesc() {
			return mDesc;
		}

		public String getmSmallPic() {
			return mSmallPic;
		}

		public long getmExpire() {
			return mExpire;
		}

		public boolean ismAward() {
			return mAward;
		}

		public String getmGreyPic() {
			return mGreyPic;
		}

		public String getmExpiryDay() {
			return mExpiryDay;
		}

		public String getmPicUrl() {
			return mPicUrl;
		}

		public String getmMedalType() {
			return mMedalType;
		}

		public String getmCoins() {
			return mCoins;
		}

		public String getmSumCost() {
			return mSumCost;
		}

		public String getmName() {
			return mName;
		}

		public int getType() {
			return type;
		}

		public boolean getIsMvip() {
			return mIsMvip;
		}
	}
}
