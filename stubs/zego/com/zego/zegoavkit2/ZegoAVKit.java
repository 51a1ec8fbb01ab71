// Stand-in for the Zego video SDK's engine com.zego.zegoavkit2.ZegoAVKit (not served by a
// registry). It holds the settings the app gives it and sends no audio or video. Joining a
// channel and playing a stream succeed (told to the callback on the main thread, as the engine
// does; a played stream then reports its video size, the config's). A published stream succeeds
// with its addresses on the server the system property zego.server names (host[:port]), made from
// its stream id; with no server set, publishing stops with an error.
package com.zego.zegoavkit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZegoAVKit {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private boolean initialized;
    private boolean testEnv;
    private ZegoVideoFilterFactory videoFilterFactory;
    private ZegoAvConfig config;
    private ZegoLiveCallback callback;

    private ZegoUser user;
    private String channel;
    private final Set<String> playingStreams = new HashSet<String>();
    private String publishingStream;

    private View localView;
    private ZegoAVKitCommon.ZegoVideoViewMode localViewMode;
    private final Map<ZegoAVKitCommon.ZegoRemoteViewIndex, View> remoteViews =
            new EnumMap<ZegoAVKitCommon.ZegoRemoteViewIndex, View>(ZegoAVKitCommon.ZegoRemoteViewIndex.class);
    private final Map<ZegoAVKitCommon.ZegoRemoteViewIndex, ZegoAVKitCommon.ZegoVideoViewMode> remoteViewModes =
            new EnumMap<ZegoAVKitCommon.ZegoRemoteViewIndex, ZegoAVKitCommon.ZegoVideoViewMode>(ZegoAVKitCommon.ZegoRemoteViewIndex.class);
    private ZegoAVKitCommon.ZegoCameraCaptureRotation displayRotation;

    private boolean previewing;
    private boolean frontCam = true;
    private boolean captureMirror;
    private boolean previewMirror;
    private int beautifying;
    private boolean micOn = true;
    private boolean speakerOn = true;
    private boolean torchOn;
    private boolean auxOn;
    private int logLevel;

    public void setLogLevel(Context context, int level, String logPath) {
        this.logLevel = level;
    }

    public void setVideoFilterFactory(ZegoVideoFilterFactory factory) {
        this.videoFilterFactory = factory;
    }

    public boolean init(long appId, byte[] signKey, Context context) {
        this.context = context;
        initialized = true;
        return true;
    }

    public void unInit() {
        logoutChannel();
        stopPreview();
        initialized = false;
        callback = null;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void setAVConfig(ZegoAvConfig config) {
        this.config = config;
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        this.callback = callback;
    }

    public boolean loginChannel(ZegoUser user, final String liveChannel) {
        if (!initialized) {
            return false;
        }
        this.user = user;
        this.channel = liveChannel;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginChannel(liveChannel, 0);
                }
            }
        });
        return true;
    }

    public boolean logoutChannel() {
        channel = null;
        playingStreams.clear();
        publishingStream = null;
        return true;
    }

    public boolean startPlayStream(final String streamID, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        if (channel == null) {
            return false;
        }
        playingStreams.add(streamID);
        final String liveChannel = channel;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPlaySucc(streamID, liveChannel);
                }
                // A stream still played shows its first frame: the stand-in sends no video, so its size is the config's.
                if (callback != null && playingStreams.contains(streamID)) {
                    callback.onVideoSizeChanged(streamID, config == null ? 0 : config.width, config == null ? 0 : config.height);
                }
            }
        });
        return true;
    }

    public boolean stopPlayStream(String streamID) {
        return playingStreams.remove(streamID);
    }

    public boolean startPublish(String title, final String streamID) {
        if (channel == null) {
            return false;
        }
        publishingStream = streamID;
        final String liveChannel = channel;
        final String server = System.getProperty("zego.server");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || !streamID.equals(publishingStream)) {
                    return;
                }
                if (server == null || server.isEmpty()) {
                    publishingStream = null;
                    callback.onPublishStop(1, streamID, liveChannel);
                    return;
                }
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("rtmpList", new String[]{"rtmp://" + server + "/" + streamID});
                info.put("flvList", new String[]{"http://" + server + "/" + streamID + ".flv"});
                info.put("hlsList", new String[]{"http://" + server + "/" + streamID + ".m3u8"});
                callback.onPublishSucc(streamID, liveChannel, info);
            }
        });
        return true;
    }

    public boolean stopPublish() {
        boolean wasPublishing = publishingStream != null;
        publishingStream = null;
        return wasPublishing;
    }

    public void setLocalView(View view) {
        this.localView = view;
    }

    public void setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        this.localViewMode = mode;
    }

    public void setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex index, View view) {
        remoteViews.put(index, view);
    }

    public void setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex index, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        remoteViewModes.put(index, mode);
    }

    public void setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        this.displayRotation = rotation;
    }

    public boolean startPreview() {
        previewing = localView != null;
        return previewing;
    }

    public boolean stopPreview() {
        boolean was = previewing;
        previewing = false;
        return was;
    }

    public void setFrontCam(boolean front) {
        this.frontCam = front;
    }

    public void enableCaptureMirror(boolean enable) {
        this.captureMirror = enable;
    }

    public void enablePreviewMirror(boolean enable) {
        this.previewMirror = enable;
    }

    public void enableBeautifying(int feature) {
        this.beautifying = feature;
    }

    public void enableMic(boolean enable) {
        this.micOn = enable;
    }

    public void enableSpeaker(boolean enable) {
        this.speakerOn = enable;
    }

    /** Only the back camera has a torch; it lights while previewing from it. */
    public boolean enableTorch(boolean enable) {
        if (enable && (frontCam || !previewing)) {
            torchOn = false;
            return false;
        }
        torchOn = enable;
        return true;
    }

    public void enableAux(boolean enable) {
        this.auxOn = enable;
    }
}
