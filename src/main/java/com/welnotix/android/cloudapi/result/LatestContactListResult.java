/*
 * Binds a list response of LatestContact items through DataListResult; adds only a
 * serialVersionUID.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.LatestContact;

public class LatestContactListResult extends DataListResult<LatestContact> {

    private static final long serialVersionUID = 3337147940742615116L;

}
