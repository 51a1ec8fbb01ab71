/*
 * Response wrapper for the Alipay order number call, holding one AlipayOrderNumber under "data".
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AlipayOrderNumber;

/**
 * <p>
 * Alipay订单号接口返回的结果
 * </p>
 */

public class AlipayOrderNumberResult extends DataResult<AlipayOrderNumber> {
    private static final long serialVersionUID = -4007332193724896430L;
}
