// Stand-in for the Zego video SDK's com.zego.zegoavkit2.ZegoAVKitCommon: the SDK's shared constants.
package com.zego.zegoavkit2;

public final class ZegoAVKitCommon {

    private ZegoAVKitCommon() {
    }

    /** Which of the remote video views a played stream shows in. */
    public enum ZegoRemoteViewIndex {
        First, Second, Third
    }

    public enum ZegoVideoViewMode {
        ScaleAspectFill
    }

    public enum ZegoCameraCaptureRotation {
        Rotate_0, Rotate_90
    }
}
