/*
 * Binds the single-object response to FirstCharge through DataResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FirstCharge;

public class FirstRecharge extends DataResult<FirstCharge> {
    private static final long serialVersionUID = -7727073256400631723L;
}
