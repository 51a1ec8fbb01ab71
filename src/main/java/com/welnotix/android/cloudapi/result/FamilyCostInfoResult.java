/*
 * Binds the single-object response to FamilyCostInfo through DataResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyCostInfo;

public class FamilyCostInfoResult extends DataResult<FamilyCostInfo> {

	private static final long serialVersionUID = -4643307562220615161L;

}
