/*
 * Binds the list response to FavFamilyRoom items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FavFamilyRoom;

public class FavFamilyRoomListResult extends DataListResult<FavFamilyRoom> {

	private static final long serialVersionUID = 4543562465753596564L;

}
