/*
 * Binds the list response to FamilyMemberApplyRecord items; DataListResult supplies parsing and
 * access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;

public class FamilyMemberApplyRecordResult extends DataListResult<FamilyMemberApplyRecord>{

	private static final long serialVersionUID = -6240845538122930626L;

}
