/*
 * Paged response whose "data" array is parsed into a list of ActiveRank entries.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.ActiveRank;

/**
 * <p>
 * 日周月总榜
 * </p>
 */
public class ActiveRankResult extends DataListResult<ActiveRank> {
    private static final long serialVersionUID = -2390402171480526557L;
}
