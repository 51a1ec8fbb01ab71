package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class MissionNumResult extends BaseResult {

    private static final long serialVersionUID = 828071751086635625L;
}
