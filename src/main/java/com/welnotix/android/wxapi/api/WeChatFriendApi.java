package com.welnotix.android.wxapi.api;

import android.app.Activity;

public class WeChatFriendApi extends WeChatApi {
    public WeChatFriendApi(String app_id, Activity mActivity){
        super(app_id, mActivity);
        // Must come after super, which resets the shared flag to false.
        WeChatApi.friendCircle = true;
    }

    @Override
    public final boolean isSupported() {
        // minimum WeChat API level required for this share target
        return getWxApi().getWXAppSupportAPI() >= 553779201;
    }
}
