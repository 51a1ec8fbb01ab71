/*
 * Binds a list response of LiveFamilyRank items through DataListResult; adds only a
 * serialVersionUID.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.LiveFamilyRank;

public class LiveFamilyRankResult extends DataListResult<LiveFamilyRank> {

    private static final long serialVersionUID = 3629835035635849962L;

}
