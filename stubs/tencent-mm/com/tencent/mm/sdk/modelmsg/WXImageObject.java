// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject (the served WeChat SDK
// uses another package): an image to share, given by its path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
