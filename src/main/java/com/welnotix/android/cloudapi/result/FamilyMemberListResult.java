/*
 * Binds the list response to FamilyMemberData items; DataListResult supplies parsing and access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyMemberData;

public class FamilyMemberListResult extends DataListResult<FamilyMemberData>{

	private static final long serialVersionUID = -8355381715936246806L;

}
