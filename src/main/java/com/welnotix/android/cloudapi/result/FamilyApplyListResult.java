/*
 * Binds the list response to FamilyApply items; DataListResult supplies parsing and access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyApply;

public class FamilyApplyListResult extends DataListResult<FamilyApply>{

	private static final long serialVersionUID = 1990656135081457176L;

}
