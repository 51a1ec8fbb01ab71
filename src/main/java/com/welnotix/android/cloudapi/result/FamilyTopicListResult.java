/*
 * Binds the list response to FamilyTopic items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyTopic;

public class FamilyTopicListResult extends DataListResult<FamilyTopic>{

	private static final long serialVersionUID = -2685582283742580240L;

}
