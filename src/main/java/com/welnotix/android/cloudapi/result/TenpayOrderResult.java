package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class TenpayOrderResult extends BaseResult {

    private static final long serialVersionUID = 428497395014651156L;
}
