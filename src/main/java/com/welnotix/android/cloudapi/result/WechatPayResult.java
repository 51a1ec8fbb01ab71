package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class WechatPayResult extends BaseResult {

    private static final long serialVersionUID = 320196009256677394L;
}
