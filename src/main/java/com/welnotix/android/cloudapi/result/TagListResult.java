/*
 * Holds tags from the top-level "items" array, each with an id, a name and a type. getData()
 * replaces a missing list with an empty ArrayList and keeps it, so callers can iterate without a
 * null check and later calls return the same list.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagListResult extends BaseResult {

	private static final long serialVersionUID = -8222007495292564448L;

	/**
	 * The JSON key is "items", not "data", even though the field is named mData.
	 */
	@SerializedName("items")
	private List<Data> mData;

	public List<Data> getData() {
		if (mData == null) {
			mData = new ArrayList<Data>();
		}
		return mData;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -2757630916123971362L;

		@SerializedName("_id")
		private long mId;

        @SerializedName("name")
        private String mName;

        @SerializedName("type")
        private int mType;

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public int getType() {
            return mType;
        }

    }
}
