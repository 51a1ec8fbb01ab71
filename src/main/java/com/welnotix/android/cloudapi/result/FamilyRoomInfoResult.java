/*
 * Binds the single-object response to FamilyRoomInfo through DataResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyRoomInfo;

public class FamilyRoomInfoResult extends DataResult<FamilyRoomInfo> {

	private static final long serialVersionUID = 7550679478643417337L;

}
