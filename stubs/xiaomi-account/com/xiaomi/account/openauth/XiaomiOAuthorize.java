// Stand-in for the Xiaomi account SDK's com.xiaomi.account.openauth.XiaomiOAuthorize (not served
// by a registry). There is no Xiaomi account on the phone: asking for a token answers as a user
// who cancels, so no sign-in screen opens and no result comes back.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;

public class XiaomiOAuthorize {
    public static void startGetAccessToken(Activity activity, Long clientId, String redirectUri, Bundle options, Integer requestCode) {
    }
}
