// Stand-in for the Zego video SDK's com.zego.zegoavkit2.callback.ZegoLiveCallback: what the engine
// tells the app about channels, streams and accompaniment audio.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

public interface ZegoLiveCallback {
    void onLoginChannel(String liveChannel, int errorCode);

    void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> info);

    void onPublishStop(int retcode, String streamID, String liveChannel);

    void onPlaySucc(String streamID, String liveChannel);

    void onPlayStop(int retcode, String streamID, String liveChannel);

    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex index);

    void onTakeLocalViewSnapshot(Bitmap bitmap);

    void onCaptureVideoSize(int width, int height);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onPlayQualityUpdate(String streamID, int quality, double fps, double kbps);

    void onPublishQulityUpdate(String streamID, int quality, double fps, double kbps);

    void onMixStreamConfigUpdate(int retcode, String mixStreamID, HashMap<String, Object> info);

    AuxData onAuxCallback(int len);
}
