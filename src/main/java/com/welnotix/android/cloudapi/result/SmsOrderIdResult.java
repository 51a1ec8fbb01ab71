/*
 * Reads the top-level "data" value as a plain string and returns it unchanged as the SMS URL.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class SmsOrderIdResult extends BaseResult{
	@SerializedName("data")
	private String mSmsUrl;

	public String getSmsUrl() {
		return mSmsUrl;
	}
}
