/*
 * Binds the list response to FamilyAwardRecord items; DataListResult supplies parsing and access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyAwardRecord;

public class FamilyAwardRecordResult extends DataListResult<FamilyAwardRecord>{

	private static final long serialVersionUID = -3106739636788283717L;

}
