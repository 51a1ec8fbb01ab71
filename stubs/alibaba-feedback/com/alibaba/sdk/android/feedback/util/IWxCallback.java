// Stand-in for the Alibaba feedback SDK's callback type com.alibaba.sdk.android.feedback.util.IWxCallback.
package com.alibaba.sdk.android.feedback.util;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String msg);

    void onProgress(int progress);
}
