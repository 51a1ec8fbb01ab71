/*
 * Shares to QQ Zone through the Tencent SDK with the same split as QQApi. doShare only stores the
 * request in mShareInfo and returns null. sendShare, reached through BaseApi.share, rewrites the
 * platform tag, resolves the content, reports the share and calls shareToQzone. Unlike the friend
 * share, it always sends a title, summary, target URL and a one-element image URL list, has no
 * image-only mode, and reads its cached text from the qq_zone entries.
 */
package com.welnotix.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享到QQ空间
 */
public class QQZoneApi extends BaseApi {

    private Tencent mTencent;
    private Activity mActivity;

    /**
     * @param appId    qq分配给第三方的唯一标志
     * @param activity context
     */

    public QQZoneApi(String appId, Activity activity) {
        mActivity = activity;
        // Unlike QQApi, the activity itself is passed to createInstance rather than its
        // application context.
        mTencent = Tencent.createInstance(appId, mActivity);
    }

    /**
     * Written by doShare and read by sendShare, so it holds the most recent share request.
     */
    private ShareInfoResult mShareInfo;

    @Override
    public final ShareResult doShare(ShareInfoResult shareInfo) {
        mShareInfo = shareInfo;
        return null;
    }

    @Override
    protected final void sendShare(final ApiCallback callback, final ShareResult result) {
        // doShare returns null, so the result passed in through share() is null and is not used
        // here.
        Tencent api = mTencent;
        Activity activity = mActivity;
        ShareInfoResult shareInfo = mShareInfo;
        // 给分享链接补上平台标识
        if (shareInfo.getShareUrl() != null && shareInfo.getShareUrl().contains("&platform=")) {
            // Sets the Qzone platform digit after "&platform=" in the URL. The shared object
            // is changed in place.
            shareInfo.setShareUrl(shareInfo.getShareUrl().replaceAll("&platform=\\d*", "&platform=2"));
        }
        final Bundle params = new Bundle();

        String nickName = shareInfo.getNickname();
        if (StringUtils.isEmpty(nickName)) {
            nickName = "佚名";
        }
        // 处理分享内容
        String targetUrl = shareInfo.getShareUrl();
        String content;
        // Defaults match QQApi for types 0, 1, 3, 4, 6 and 8, but every other type, including 2
        // and 7, gets the sign-success text.
        if (shareInfo.getType() == 0) {
            content = mActivity.getResources().getString(R.string.share_star_content_txt, nickName);
        } else if (shareInfo.getType() == 1) {
            content = mActivity.getResources().getString(R.string.share_box_content_txt, nickName);
        } else if (shareInfo.getType() == 3) {
            content = nickName;
        }  else if (shareInfo.getType() == 4) {
            content = mActivity.getResources().getString(R.string.share_user_upgrade_txt);
        } else if (shareInfo.getType() == 6) {
            content = mActivity.getResources().getString(R.string.share_mobile_live_star_content_txt);
        } else if (shareInfo.getType() == 8) {
            content = mActivity.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
        } else {
            content = mActivity.getResources().getString(R.string.share_sign_success_txt);
        }
 
        // Cached server text replaces the default only when it is non-empty.
        String dbShareContent = getShareContent(shareInfo);
        if (!TextUtils.isEmpty(dbShareContent)) {
            content = dbShareContent;
        }

        BaseApi.reportShare(shareInfo, SensorsConfig.SharePlatformType.QQ_ZONE);

        // The title is the launch text for type 6 and the same fixed name for every other type.
        String name;
        if (shareInfo.getType() == 6) {
            name = "开播啦！";
        } else if (shareInfo.getType() == 0) {
            name = "示例秀场";
        } else if (shareInfo.getType() == 4) {
            name = "示例秀场";
        } else {
            name = "示例秀场";
        }

        params.putString("title", name);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);

        // Qzone takes a list of image URLs, and exactly one entry, the share's imageUrl, is added.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareInfo.getImageUrl());
        params.putStringArrayList("imageUrl", imageUrls);

        // Each listener method posts to the UI thread and does nothing when callback is null. It
        // reports 1 on success, 2 on cancel, and 0 on error with a message chosen by
        // getShareErrorRes.
        api.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(new ShareResult(1, "QQ空间分享成功!"));
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(new ShareResult(2, "QQ空间分享已取消!"));
                        }
                    });
                }

            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(new ShareResult(0, mActivity.getString(getShareErrorRes(error.errorCode))));
                        }
                    });
                }
            }
        });
    }

    /**
     * Same lookup as QQApi.getShareContent but under the qq_zone keys. Types 0, 2, 3, 4 and 6 are
     * looked up, and every other type returns null. A missing section ends in the catch with null,
     * and a failed String.format returns the template unformatted.
     */
    private static String getShareContent(ShareInfoResult shareInfo) {
        String shareContent = null;
        String nickName = StringUtils.isEmpty(shareInfo.getNickname()) ? "佚名" : shareInfo.getNickname();
        Map<String, String> propertiesList = Cache.getPropertiesList();
        if (propertiesList != null) {
            String share = propertiesList.get("share");
            if (!StringUtils.isEmpty(share)) {
                try {
                    JSONObject shareObject = new JSONObject(share);
                    if (shareInfo.getType() == 6) {
                        shareContent = shareObject.optJSONObject("mobile_live_open_share").optJSONObject("qq_zone").optString("content");
                    } else if (shareInfo.getType() == 0) {
                        shareContent = shareObject.optJSONObject("live_room_share").optJSONObject("qq_zone").optString("content");
                        if (!TextUtils.isEmpty(shareContent)) {
                            shareContent = String.format(shareContent, nickName, shareInfo.getRoomId());
                        }
                    }   else if (shareInfo.getType() == 4) {
                        shareContent = shareObject.optJSONObject("user_upgrade_share").optJSONObject("qq_zone").optString("content");
                    } else if (shareInfo.getType() == 2 || shareInfo.getType() == 3) {
                        shareContent = shareObject.optJSONObject("activity_or_sign_share").optJSONObject("qq_zone").optString("content");
                        if (!TextUtils.isEmpty(shareContent)) {
                            shareContent = String.format(shareContent, nickName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return shareContent;
    }
}
