// Stand-in for the Geetest captcha SDK's com.geetest.android.sdk.GtDialog (not served by a
// registry). No captcha page loads: shown, it reports ready and then closes as a user who
// cancels, without a result.
package com.geetest.android.sdk;

import android.app.Dialog;
import android.content.Context;

public class GtDialog extends Dialog {

    public interface GtListener {
        void gtResult(boolean success, String result);

        void gtCallClose();

        void gtCallReady(Boolean ready);
    }

    protected final String captcha;
    protected final String challenge;
    protected final Boolean success;
    private GtListener listener;

    public GtDialog(Context context, String captcha, String challenge, Boolean success) {
        super(context);
        this.captcha = captcha;
        this.challenge = challenge;
        this.success = success;
    }

    public void setGtListener(GtListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.gtCallReady(Boolean.TRUE);
        }
        dismiss();
        if (listener != null) {
            listener.gtCallClose();
        }
    }
}
