// Stand-in for the Xiaomi account SDK's com.xiaomi.account.openauth.AuthorizeActivity: the result
// codes its sign-in screen answers with.
package com.xiaomi.account.openauth;

import android.app.Activity;

public class AuthorizeActivity extends Activity {
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_FAIL = Activity.RESULT_FIRST_USER;
}
