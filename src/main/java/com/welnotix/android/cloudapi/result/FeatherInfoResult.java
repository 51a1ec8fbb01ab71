/*
 * Binds the single-object response to FeatherInfo and declares an empty public constructor.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FeatherInfo;

public class FeatherInfoResult extends DataResult<FeatherInfo> {

    public FeatherInfoResult() {
    }

}
