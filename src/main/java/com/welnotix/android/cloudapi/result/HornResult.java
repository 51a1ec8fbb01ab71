/*
 * Binds a response whose data is a single Horn, through DataResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Horn;

public class HornResult extends DataResult<Horn> {

    private static final long serialVersionUID = -7727073256400631723L;
}
