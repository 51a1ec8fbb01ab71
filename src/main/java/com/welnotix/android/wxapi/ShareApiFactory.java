/*
 * Turns a ShareConfig.ShareType into a new platform-specific BaseApi bound to the given Activity,
 * with each platform's app id string passed in. createApi is static, so it does not need the
 * lazily created instance from getInstance.
 */
package com.welnotix.android.wxapi;

import android.app.Activity;

import com.welnotix.android.wxapi.api.BaseApi;
import com.welnotix.android.wxapi.api.QQApi;
import com.welnotix.android.wxapi.api.QQZoneApi;
import com.welnotix.android.wxapi.api.SinaWeiboApi;
import com.welnotix.android.wxapi.api.WeChatApi;
import com.welnotix.android.wxapi.api.WeChatFriendApi;

/**
 * 第三方分享工具工厂类
 */
public final class ShareApiFactory {

    private static ShareApiFactory instance;

    private ShareApiFactory() {
    }

    /**
     * The instance is created on the first call and then reused.
     */
    public static ShareApiFactory getInstance() {
        if (instance == null) {
            instance = new ShareApiFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new API object. NONE, MEME_FRIEND and COPY_LINK have no case and return
     * null, so callers must check the result.
     */
    public static BaseApi createApi(ShareConfig.ShareType shareType, Activity activity) {
        BaseApi api = null;
        switch (shareType) {
            case SINA_WEIBO:
                api = new SinaWeiboApi(activity);
                break;
            case QZONE:
                api = new QQZoneApi("YOUR_QQ_APP_ID", activity);
                break;
            case QQ:
                api = new QQApi("YOUR_QQ_APP_ID", activity);
                break;
            case WECHAT:
                api = new WeChatApi("YOUR_WECHAT_APP_ID", activity);
                break;
            case WECHAT_FRIENDS:
                api = new WeChatFriendApi("YOUR_WECHAT_APP_ID", activity);
                break;
            default:
                break;
        }
        return api;
    }
}
