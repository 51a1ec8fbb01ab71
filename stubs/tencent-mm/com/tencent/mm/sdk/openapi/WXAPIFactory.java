// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the served WeChat SDK
// uses another package). The handle it gives answers as on a phone where WeChat is not installed
// and no one is signed in: nothing is sent and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledWXAPI(appId);
    }

    private static final class NotInstalledWXAPI implements IWXAPI {
        private String appId;

        NotInstalledWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        /** No WeChat app, so no supported API level. */
        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** Only WeChat fills an intent with an answer; without WeChat there is none to hand on. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
