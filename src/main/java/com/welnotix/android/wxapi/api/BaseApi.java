/*
 * Base class for the sharing platforms. share() runs the subclass's doShare in a TaskScheduler
 * task and passes its ShareResult to sendShare in onPostExecute, and by default sendShare forwards
 * it to the callback. A subclass may return null from doShare and do the real work in an
 * overridden sendShare instead. Subclasses also share the mapping from QQ SDK error codes to
 * message resources and the analytics report of each share.
 */
package com.welnotix.android.wxapi.api;

import android.text.TextUtils;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * 各分享平台的基类
 */
public abstract class BaseApi {

    /**
     * 分享
     */
    public final void share(final ShareInfoResult shareInfo, final ApiCallback callback) {
        TaskScheduler.execute(new TaskScheduler.Task(null) {
            @Override
            protected final Object doInBackground(Object arg) {
                // onPostExecute casts the returned value to ShareResult, so doShare must return a
                // ShareResult or null.
                return doShare(shareInfo);
            }

            @Override
            protected final void onPostExecute(Object result) {
                sendShare(callback, (ShareResult) result);
            }

        });
    }

    /**
     * A null callback drops the result without any notice.
     */
    protected void sendShare(ApiCallback callback, ShareResult result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    /**
     * 执行分享步骤
     */
    protected abstract ShareResult doShare(ShareInfoResult shareInfo);

    /**
     * Maps a QQ SDK error code to a string resource. For example, -6 gives the file-is-wrong
     * message and 1 or -10 gives the no-SD-card message. Any unlisted code, including 0, falls
     * through to the generic share_failed.
     */
    protected static int getShareErrorRes(int errorCode) {
        //@formatter:off
        switch (errorCode) {
            case -1:
            case -2:
            case -3:
            case -4:
                return R.string.qq_share_fail_return_activity_null;

            case -5:
            case -6:
            case -8:
            case -9:
                return R.string.qq_share_fail_file_is_wrong;

            case 1:
            case -10:
                return R.string.qq_share_fail_no_sdcard;
        }
        //@formatter:on
        return R.string.share_failed;
    }

    /**
     * Sends a Sensors Analytics "share" event. share_type follows the share type (0 live, 6 live
     * start, 7 live end, 2 sign, 3 activity, 4 user upgrade) and is left out for other types such
     * as 1 or 8. Only type 0 adds room, star and channel fields. Any exception, including one from
     * a null argument, is printed and swallowed, so reporting never interrupts the share.
     */
    public static void reportShare(ShareInfoResult shareInfoResult, SensorsConfig.SharePlatformType platformType) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (shareInfoResult.getType() == 0) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE.getLabel());
                // A room or star id of zero or below counts as absent and is left out.
                if (LiveCommonData.getRoomId() > 0L) {
                    jsonObject.put("roomId", String.valueOf(LiveCommonData.getRoomId()));
                }
                if (LiveCommonData.getStarId() > 0L) {
                    jsonObject.put("starId", String.valueOf(LiveCommonData.getStarId()));
                }
                jsonObject.put("starName", LiveCommonData.getStarNickName());
                if (!TextUtils.isEmpty(SensorsConfig.channelName)) {
                    jsonObject.put("videoChannel", SensorsConfig.channelName);
                }
            } else if (shareInfoResult.getType() == 6) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE_START.getLabel());
            } else if (shareInfoResult.getType() == 7) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE_END.getLabel());
            } else if (shareInfoResult.getType() == 2) {
                jsonObject.put("share_type", SensorsConfig.ShareType.SIGN.getLabel());
            } else if (shareInfoResult.getType() == 3) {
                jsonObject.put("share_type", SensorsConfig.ShareType.ACTIVITY.getLabel());
            } else if (shareInfoResult.getType() == 4) {
                jsonObject.put("share_type", SensorsConfig.ShareType.USER_UPGRADE.getLabel());
            }
            // The user id is sent only when it is positive.
            if (UserUtils.getUserId() > 0L) {
                jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            jsonObject.put("client_type", "Android");
            jsonObject.put("sharePlatform", platformType.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("share", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
