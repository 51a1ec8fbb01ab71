/*
 * Binds DataListResult to StarRank items and adds nothing beyond the type argument.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.StarRank;

public class StarRankListResult extends DataListResult<StarRank> {

    private static final long serialVersionUID = 1292738058300901162L;

}
