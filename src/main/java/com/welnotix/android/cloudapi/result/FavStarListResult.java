/*
 * Single-object FavStar response whose getter never returns null.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FavStar;

public class FavStarListResult extends DataResult<FavStar> {

	private static final long serialVersionUID = 8613685576141051577L;
	
	/**
	 * When no data was parsed, returns a new FavStar on each call and does not store it in mData.
	 */
	@Override
	public FavStar getData() {
		return mData == null ? new FavStar() : mData;
	}
	
}
