/*
 * Builds GET requests for the co-host (mic-link) flow in a live room: applying, cancelling an
 * application, sending a heartbeat, accepting a user, cancelling a user and ending the video.
 * Every method targets APIConfig.getApiHost() with a live/ endpoint and appends the token and then
 * the room id as path segments. No method adds qd.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.VideoPhoneUserApplyResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public final class VideoPhoneAPI {

    /**
     * 申请连麦
     */
    public static Request<BaseResult> applyMic(String token, long roomId) {
        // The caller must supply the token first and the room id second, because appendPath order
        // defines the URL.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/apply_mic")
                .appendPath(token).appendPath(roomId);
    }

    /**
     * 取消申请连麦
     */
    public static Request<BaseResult> cancelApplyMic(String token, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/apply_cancel")
                .appendPath(token).appendPath(roomId);
    }

    /**
     * 发送用户心跳包
     */
    public static Request<BaseResult> heartbeat(String token, long roomId) {
        // Each call builds only one heartbeat request; any repetition is left to the caller.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/user_heartbeat")
                .appendPath(token).appendPath(roomId);
    }

    /**
     * 接受用户连麦
     */
    public static Request<VideoPhoneUserApplyResult> userApply(String token, long roomId, String rtmpUrl, String hlsUrl, String flvUrl) {
        // userApply is the only method here whose reply is parsed into VideoPhoneUserApplyResult
        // rather than BaseResult. It sends v_type fixed at 5 plus the three stream URLs as query
        // parameters.
        return new GetMethodRequest<VideoPhoneUserApplyResult>(VideoPhoneUserApplyResult.class, APIConfig.getApiHost(), "live/user_accept")
                .appendPath(token).appendPath(roomId).addParam("v_type", 5).addParam("rtmp_url", rtmpUrl).addParam("hls_url", hlsUrl).addParam("flv_url", flvUrl);
    }

    /**
     * 取消用户连麦
     */
    public static Request<BaseResult> cancelUser(String token, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/user_cancel")
                .appendPath(token).appendPath(roomId);
    }

    /**
     * 关闭与用户视频
     */
    public static Request<BaseResult> userOff(String token, long roomId) {
        // userOff takes the same token and room path as cancelUser and differs only by endpoint
        // name.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "live/user_off")
                .appendPath(token).appendPath(roomId);
    }
}
