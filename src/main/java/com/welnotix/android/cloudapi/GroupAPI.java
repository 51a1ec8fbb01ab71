/*
 * Builds the request that fetches an upload token from photo/nest_audio_token, passing the
 * caller's access token as a query parameter and parsing the reply into UploadTokenResult.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class GroupAPI {
	
	/**
	 * 获取圈子上传token
	 * @param accessToken
	 * @return
	 */
	public static Request<UploadTokenResult> getUploadToken(String accessToken) {
		return new GetMethodRequest<UploadTokenResult>(UploadTokenResult.class, APIConfig.getApiHost(), "photo/nest_audio_token").addParam("access_token", accessToken);
	}
	
}
