/*
 * Reuses DebugRoomResult.Data as the payload type and adds the integer "spark_rank", which is 0
 * when absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

public class UserSparkResult extends DataResult<DebugRoomResult.Data> {
	@SerializedName(value = "spark_rank")
	private int spark_rank;

	public int getSparkRank() {
		return spark_rank;
	}
}
