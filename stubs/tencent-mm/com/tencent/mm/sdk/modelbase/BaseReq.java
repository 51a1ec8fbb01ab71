// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the served WeChat SDK uses
// another package): a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
