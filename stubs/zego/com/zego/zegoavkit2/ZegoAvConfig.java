// Stand-in for the Zego video SDK's com.zego.zegoavkit2.ZegoAvConfig: the video size, bitrate and
// frame rate a stream is sent with.
package com.zego.zegoavkit2;

public class ZegoAvConfig {
    int width;
    int height;
    private int videoBitrate;
    private int videoFPS;

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    public void setVideoFPS(int fps) {
        this.videoFPS = fps;
    }
}
