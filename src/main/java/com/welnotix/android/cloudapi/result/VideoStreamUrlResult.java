/*
 * Maps a response whose "data" key is itself the video stream URL string rather than a nested
 * object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class VideoStreamUrlResult extends BaseResult {

    private static final long serialVersionUID = 8165824422617933342L;
    @SerializedName(value = "data")
    private String mVideoStreamUrl;

    public String getVideoStreamUrl() {
        return mVideoStreamUrl;
    }
}
