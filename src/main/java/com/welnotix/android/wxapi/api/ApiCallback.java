package com.welnotix.android.wxapi.api;

import com.welnotix.android.wxapi.ShareResult;

/**
 * 分享结果的回调接口
 */
public interface ApiCallback {

    /**
     * 分享完成的回调
     */
    void onComplete(ShareResult result);
}
