/*
 * Binds the list response to FamilyStarRank items; DataListResult supplies parsing and access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyStarRank;

public class FamilyStarRankListResult extends DataListResult<FamilyStarRank>{

	private static final long serialVersionUID = -1545169985374452727L;

}
