/*
 * Typed list result for GuardStar entries; parsing and access all come from DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.GuardStar;

/**
 * <p>
 * 我的守护
 * </p>
 * 
 */
public class MyGuardStarListResult extends DataListResult<GuardStar> {

	private static final long serialVersionUID = 1820559134752543720L;
	
}
