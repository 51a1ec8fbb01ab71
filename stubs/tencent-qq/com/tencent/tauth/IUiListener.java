// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: receives the outcome of a QQ sign-in
// or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
