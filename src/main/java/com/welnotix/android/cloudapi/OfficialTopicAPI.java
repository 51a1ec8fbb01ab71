/*
 * Builds a typed GET request for official topic info on the API host, and places the topic id in
 * the URL path rather than sending it as a named query parameter.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.OfficialTopicInfoResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class OfficialTopicAPI {
    public static Request<OfficialTopicInfoResult> getOfficialTopicInfo(String topicId) {
        return new GetMethodRequest<OfficialTopicInfoResult>(OfficialTopicInfoResult.class, APIConfig.getApiHost(), "topic/info_official").addPathParam(topicId);
    }
}
