/*
 * Lists room entries from the top-level "items" array and overrides DataListResult's list
 * accessors to use its own field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagStarsResult extends DataListResult<RoomListResult.Data> {

    private static final long serialVersionUID = -2318155894294350064L;

    @SerializedName("items")
	private List<RoomListResult.Data> mData;

	@Override
	public List<RoomListResult.Data> getDataList() {
		if (mData == null) {
			mData = new ArrayList<RoomListResult.Data>();
		}
		return mData;
	}

	@Override
	public void setDataList(List<RoomListResult.Data> list) {
		mData = list;
	}

	@Override
	public boolean isAllDataLoaded() {
		// Loading counts as finished once a page comes back empty. A reply without "items" also
		// counts, because getDataList() substitutes an empty list.
		return getDataList().size() == 0;
	}
}
