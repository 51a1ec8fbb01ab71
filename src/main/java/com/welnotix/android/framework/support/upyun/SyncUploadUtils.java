package com.welnotix.android.framework.support.upyun;

import com.welnotix.android.cloudapi.GroupAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * Uploads that block the calling thread (call them off the main thread): ask the server for an
 * upload grant, then send the file to UpYun (to the grant's "action" address when it gives one).
 * Each answers the stored file's path, or null when anything failed.
 */
public class SyncUploadUtils {

    private static final String TAG = "SyncUploadUtils";

    /** A picture for a report (accusation). */
    public static String uploadImgReport(String accessToken, String path) {
        return upload(UserSystemAPI.getAccuseToken(accessToken), "img-accuse", path);
    }

    /** A voice message for private chat. */
    public static String uploadAudioNest(String accessToken, String path) {
        return upload(GroupAPI.getUploadToken(accessToken), "audio-nest", path);
    }

    /** The video of an application to stream from the phone. */
    public static String uploadStarVideo(String accessToken, String path) {
        return upload(PublicAPI.getStarVideoUploadToken(accessToken), "video-star", path);
    }

    private static String upload(Request<UploadTokenResult> tokenRequest, String bucket, String path) {
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            return null;
        }
        UploadTokenResult token = tokenRequest.executeSync();
        if (token == null || !token.isSuccess() || token.getData() == null) {
            return null;
        }
        try {
            String action = token.getData().getAction();
            if (!StringUtils.isEmpty(action)) {
                return Uploader.uploadTo(action, token.getData().getPolicy(), token.getData().getSignature(), path);
            }
            return Uploader.upload(token.getData().getPolicy(), token.getData().getSignature(), bucket, path);
        } catch (UpYunException e) {
            LogUtils.error(TAG, "upload of %s failed: %s", path, e.getMessage());
            return null;
        }
    }
}
