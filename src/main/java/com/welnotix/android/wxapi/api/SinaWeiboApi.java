/*
 * Shares to Sina Weibo by handing the request to WBShareRespActivity instead of calling an SDK
 * here. doShare, which BaseApi.share runs as a background task, tags the URL with platform=1, sets
 * the activity's static shareType and starts the activity with the ShareInfoResult as a Parcelable
 * extra.
 */
package com.welnotix.android.wxapi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.WBShareRespActivity;

public class SinaWeiboApi extends BaseApi {

    private Context mContext;

    public SinaWeiboApi(Activity activity) {
        // A base context rather than an Activity, which is why the start below needs
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = activity.getBaseContext();
    }

    @Override
    public final ShareResult doShare(ShareInfoResult shareInfo) {
        // 给分享链接补上平台标识
        if (shareInfo.getShareUrl() != null && shareInfo.getShareUrl().contains("&platform=")) {
            // Sets the Weibo platform digit after "&platform=" in the URL.
            shareInfo.setShareUrl(shareInfo.getShareUrl().replaceAll("&platform=\\d*", "&platform=1"));
        }
        // WBShareRespActivity reads this static field, so it is set before the activity starts.
        // Only type 2 selects the sign variant.
        if (shareInfo.getType() == 2) {
            WBShareRespActivity.shareType = WBShareRespActivity.MEME_WB_SHARE_TYPE.MEME_WB_SHARE_TYPE_SIGN;
        } else {
            WBShareRespActivity.shareType = WBShareRespActivity.MEME_WB_SHARE_TYPE.MEME_WB_SHARE_TYPE_DEFAULT;
        }
        Intent mIntent = new Intent(mContext, WBShareRespActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("ShareInfoResult", shareInfo);
        mIntent.putExtras(mBundle);
        mContext.startActivity(mIntent);

        // This null result reaches the callback through BaseApi.sendShare, while
        // WBShareRespActivity handles the actual outcome.
        return null;
    }
}
