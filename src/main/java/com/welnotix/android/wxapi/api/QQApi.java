/*
 * Shares to a QQ friend through the Tencent SDK. doShare, which BaseApi.share runs as a background
 * task, only stores the ShareInfoResult in mShareInfo and returns null. The real work happens in
 * sendShare, which reads that field, so the two must run in that order through share(). sendShare
 * rewrites the URL's platform tag, picks the title and summary by share type (cached server text
 * wins), reports the share, builds the request Bundle and calls shareToQQ. SDK outcomes become
 * ShareResult codes 1, 2 or 0 and reach the callback on the UI thread.
 */
package com.welnotix.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;

/**
 * 分享到QQ
 */
public class QQApi extends BaseApi {

    private final static String TAG = QQApi.class.getSimpleName();

    private Tencent mTencent;
    private Activity mActivity;

    /**
     * @param appId    qq分配给第三方的唯一标志
     * @param activity context
     */
    public QQApi(String appId, Activity activity) {
        mActivity = activity;
        // The SDK instance is built from the application context, while the activity itself is
        // kept for resources, shareToQQ and runOnUiThread. A null instance aborts construction
        // with a RuntimeException.
        mTencent = Tencent.createInstance(appId, mActivity.getApplicationContext());

        if (mTencent == null) {
            throw new RuntimeException("QQZoneAuthHandler初始化Tencent失败,请检查AndroidManifest.xml文件是否添加了com.tencent.tauth.AuthActivity");
        }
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
            // Sets the QQ platform digit after "&platform=" in the URL. For example,
            // "a?x=1&platform=" becomes "a?x=1&platform=4". The shared object is changed in place.
            shareInfo.setShareUrl(shareInfo.getShareUrl().replaceAll("&platform=\\d*", "&platform=4"));
        }
        final Bundle params = new Bundle();
        // Used as site and appName, and for types 0, 3 and 4 also as the title.
        String appName = mActivity.getString(R.string.app_name);

        String nickName = shareInfo.getNickname();
        if (StringUtils.isEmpty(nickName)) {
            nickName = "佚名";
        }
        // 处理分享内容
        String content;
        // Default summary for each share type. Type 7 gets an empty summary because it shares only
        // an image, and unlisted types such as 2 reuse the box text.
        if (shareInfo.getType() == 0) {
            content = mActivity.getResources().getString(R.string.share_star_content_txt, nickName);
        } else if (shareInfo.getType() == 1) {
            content = mActivity.getResources().getString(R.string.share_box_content_txt, nickName);
        } else if (shareInfo.getType() == 3) {
            content = nickName;
        } else if (shareInfo.getType() == 4) {
            content = mActivity.getResources().getString(R.string.share_user_upgrade_txt);
        } else if (shareInfo.getType() == 6) {
            content = mActivity.getResources().getString(R.string.share_mobile_live_star_content_txt);
        } else if (shareInfo.getType() == 7) {
            content = "";
        } else if (shareInfo.getType() == 8) {
            content = mActivity.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
        } else {
            content = mActivity.getResources().getString(R.string.share_box_content_txt, nickName);
        }

        // Server-configured text from the cache replaces the default only when it is non-empty, so
        // types with no configured entry keep the resource text.
        String dbShareContent = getShareContent(shareInfo);
        if (!TextUtils.isEmpty(dbShareContent)) {
            content = dbShareContent;
        }

        BaseApi.reportShare(shareInfo, SensorsConfig.SharePlatformType.QQ_FRIEND);

        // The title defaults to the nickname (for example for types 1, 2 and 8), becomes the app
        // name for types 0, 3 and 4, and becomes a fixed launch text for type 6.
        String name = nickName;
        if (shareInfo.getType() == 3) {
            name = appName;
        } else if (shareInfo.getType() == 6) {
            name = "开播啦！";
        } else if (shareInfo.getType() == 0) {
            name = appName;
        }  else if (shareInfo.getType() == 4) {
            name = appName;
        }

        if (shareInfo.getType() == 7) {
            // 纯图片分享
            params.putString("imageLocalUrl", shareInfo.getThumbUrl());
            params.putString("appName", appName);
            // The image-only request uses type 5 with a local image path taken from thumbUrl.
            // cflag 1 is added only when the share's level is 0.
            params.putInt("req_type", 5);
            if (shareInfo.getLevel() == 0) {
                params.putInt("cflag", 1);
            }
        } else {
            LogUtils.debug(TAG, "QQShare.SHARE_TO_QQ_TYPE_DEFAULT:1\n appName:" + appName + "\n message:" + content + "\n shareInfo.getShareTargetUrl():" + shareInfo.getShareUrl() + "\n shareInfo.getShareImageUrl():" + shareInfo.getDescription() + "\n shareInfo.getLoacalImagePath():" + shareInfo.getThumbUrl() + "\n artist:" + name + "\n appName:" + appName);
            // Default link share: summary and target URL come from the resolved content and the
            // rewritten share URL, while the image URL is read from the description field.
            params.putInt("req_type", 1);
            params.putString("site", appName);
            params.putString("summary", content);
            params.putString("targetUrl", shareInfo.getShareUrl());
            params.putString("imageUrl", shareInfo.getDescription());
            params.putString("title", name);
            params.putString("appName", appName);
        }
        // Each listener method posts to the UI thread through runOnUiThread and does nothing when
        // callback is null. It reports 1 on success, 2 on cancel, and 0 on error with a message
        // chosen by getShareErrorRes.
        api.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(new ShareResult(1, "QQ分享成功!"));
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
                            callback.onComplete(new ShareResult(2, "QQ分享已取消!"));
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
     * Reads the "share" JSON from the cached properties and takes the qq_friend content under the
     * section for the share type, so types 1, 7, 8 and others get null. If a section is missing,
     * optJSONObject returns null, the next call throws, and the catch leaves null. Type 0 formats
     * the template with the nickname and room id, so "%s in %s" with "Ann" and 88 gives "Ann in
     * 88". Types 2 and 3 use only the nickname. If String.format throws, the template is returned
     * unformatted.
     */
    private static String getShareContent(ShareInfoResult shareInfo) {
        String shareContent = null;
        // Uses the same empty-nickname fallback as sendShare, so the templated text matches the
        // default content.
        String nickName = StringUtils.isEmpty(shareInfo.getNickname()) ? "佚名" : shareInfo.getNickname();
        Map<String, String> propertiesList = Cache.getPropertiesList();
        if (propertiesList != null) {
            String share = propertiesList.get("share");
            if (!StringUtils.isEmpty(share)) {
                try {
                    JSONObject shareObject = new JSONObject(share);
                    if (shareInfo.getType() == 6) {
                        shareContent = shareObject.optJSONObject("mobile_live_open_share").optJSONObject("qq_friend").optString("content");
                    } else if (shareInfo.getType() == 0) {
                        shareContent = shareObject.optJSONObject("live_room_share").optJSONObject("qq_friend").optString("content");
                        if (!TextUtils.isEmpty(shareContent)) {
                            shareContent = String.format(shareContent, nickName, shareInfo.getRoomId());
                        }
                    } else if (shareInfo.getType() == 4) {
                        shareContent = shareObject.optJSONObject("user_upgrade_share").optJSONObject("qq_friend").optString("content");
                    } else if (shareInfo.getType() == 2 || shareInfo.getType() == 3) {
                        shareContent = shareObject.optJSONObject("activity_or_sign_share").optJSONObject("qq_friend").optString("content");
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
