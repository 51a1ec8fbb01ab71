/*
 * Sets the payload type of the library DataResult to TuHaoRankTop30 and adds no fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.TuHaoRankTop30;

public class TuHaoTop30RankResult extends com.welnotix.android.sdk.lib.request.DataResult<TuHaoRankTop30> {
    private static final long serialVersionUID = -1315083183081400000L;
}
