/*
 * Paged ranking response whose "data" array becomes a list of CuteNum entries.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.CuteNum;

/**
 * 萌值排行榜
 *
 */
public class CuteNumListResult extends DataListResult<CuteNum> {
	private static final long serialVersionUID = 8257445492197539273L;
}
