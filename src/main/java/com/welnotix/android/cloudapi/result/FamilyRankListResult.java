/*
 * Binds the list response to FamilyRank items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyRank;

public class FamilyRankListResult extends DataListResult<FamilyRank>{

	private static final long serialVersionUID = -5207843182063543343L;

}
