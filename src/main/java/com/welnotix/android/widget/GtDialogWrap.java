package com.welnotix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.geetest.android.sdk.GtDialog;

/**
 * Geetest 验证对话框：所在的界面已经结束时不再显示，避免窗口令牌失效而崩溃。
 */
public class GtDialogWrap extends GtDialog {

    public GtDialogWrap(Context context, String captcha, String challenge, boolean success) {
        super(context, captcha, challenge, success);
    }

    @Override
    public void show() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }
}
