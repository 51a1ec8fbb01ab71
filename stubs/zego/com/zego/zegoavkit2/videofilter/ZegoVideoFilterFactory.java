// Stand-in for the Zego video SDK's com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory: makes
// and drops the engine's video filters.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
    public abstract ZegoVideoFilter create();

    public abstract void destroy(ZegoVideoFilter filter);
}
