/*
 * Response wrapper for the account status call, carrying one AccountStatus under "data".
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AccountStatus;

/**
 * <p>
 * 获取账号状态接口返回的结果
 * </p>
 */
public class AccountStatusResult extends DataResult<AccountStatus> {
    private static final long serialVersionUID = 4270132184213527568L;
}
