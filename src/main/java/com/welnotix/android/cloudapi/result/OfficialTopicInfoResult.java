package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class OfficialTopicInfoResult extends BaseResult {

    private static final long serialVersionUID = 974173362472931499L;
}
