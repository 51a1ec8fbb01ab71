// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: a Weibo share's parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
