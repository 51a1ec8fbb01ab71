/*
 * Binds the single-object response to FirstRechargeAward through DataResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FirstRechargeAward;

public class FirstRechargeAwardResult extends DataResult<FirstRechargeAward> {

    private static final long serialVersionUID = 8803495362148439810L;

}
