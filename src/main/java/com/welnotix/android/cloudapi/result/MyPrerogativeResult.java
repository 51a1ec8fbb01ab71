/*
 * Parses a list of privilege entries. DataListResult supplies the list handling, and Data is its
 * element type. Each entry has a title, description, order, type, icon URLs for the normal and
 * active states, an active flag, a label, an id and a link URL.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyPrerogativeResult extends
		DataListResult<MyPrerogativeResult.Data> {
	private static final long serialVersionUID = 4035503340486427160L;

	public static class Data implements Serializable {
		@SerializedName("title")
		private String mTitle;

		@SerializedName("desc")
		private String mDesc;

		@SerializedName("order")
		private int mOrder;

		@SerializedName("icon_url")
		private String mIconUrl;

		@SerializedName("type")
		private int mType;

		@SerializedName("active_icon_url")
		private String mActiveIconUrl;

		/**
		 * isActive returns this flag. Choosing between iconUrl and activeIconUrl based on it is
		 * left to callers.
		 */
		@SerializedName("is_active")
		private boolean mActive;

		@SerializedName("label")
		private String mLable;

		@SerializedName("_id")
		private long mId;

		@SerializedName("link_url")
		private String mLinkUrl;

		public String getTitle() {
			return mTitle;
		}

		public String getDesc() {
			return mDesc;
		}

		public int getOrder() {
			return mOrder;
		}

		public String getIconUrl() {
			return mIconUrl;
		}

		public int getType() {
			return mType;
		}

		public String getActiveIconUrl() {
			return mActiveIconUrl;
		}

		public boolean isActive() {
			return mActive;
		}

		public String getLable() {
			return mLable;
		}

		public String getLinkUrl() {
			return mLinkUrl;
		}
	}
}
