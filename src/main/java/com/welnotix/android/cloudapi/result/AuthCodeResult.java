/*
 * Response wrapper for the authorization code call, holding one AuthCode under "data".
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AuthCode;

/**
 * 获取授权码接口返回的结果
 *
 */
public class AuthCodeResult extends DataResult<AuthCode>{
	private static final long serialVersionUID = 4927710983830136600L;

}
