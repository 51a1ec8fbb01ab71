/*
 * Binds the list response to FamilyData items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyData;

public class FamilyListResult extends DataListResult<FamilyData>{

	private static final long serialVersionUID = 8649509361349028422L;

}
