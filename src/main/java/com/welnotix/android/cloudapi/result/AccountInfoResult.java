/*
 * Response wrapper whose "data" object is parsed into one AccountInfo value.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AccountInfo;

public class AccountInfoResult extends DataResult<AccountInfo> {
    private static final long serialVersionUID = -1315083183081409941L;
}
