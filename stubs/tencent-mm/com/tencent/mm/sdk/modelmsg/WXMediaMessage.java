// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (the served WeChat SDK
// uses another package): a shared message with its title, text, thumbnail and content object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message: a web page, an image, ... */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
