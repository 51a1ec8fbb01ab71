/*
 * Holds the SMS code from the top-level "smsCode" key and returns it through
 * ReflectUtils.instantiateOrDefault rather than directly.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SmsCodeResult extends BaseResult{

	@SerializedName("smsCode")
	private String mSmsCode;

	public String getSmsCode() {
		return ReflectUtils.instantiateOrDefault(mSmsCode, String.class);
	}
}
