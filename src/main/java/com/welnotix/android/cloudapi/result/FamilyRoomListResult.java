/*
 * Binds the list response to FamilyRoom items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyRoom;

public class FamilyRoomListResult extends DataListResult<FamilyRoom>{

	private static final long serialVersionUID = -2528503864058520485L;

}
