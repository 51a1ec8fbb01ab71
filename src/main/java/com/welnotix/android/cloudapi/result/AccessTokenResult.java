/*
 * Response wrapper whose single "data" object is parsed as an AccessToken.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AccessToken;

public class AccessTokenResult extends DataResult<AccessToken> {
    private static final long serialVersionUID = -2525198043554126041L;
}
