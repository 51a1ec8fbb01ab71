/*
 * Binds the list response to FamilyApplyRecord items and relies wholly on DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyApplyRecord;

public class FamilyApplyRecordResult extends DataListResult<FamilyApplyRecord>{

	private static final long serialVersionUID = 2257083966277265916L;

}
