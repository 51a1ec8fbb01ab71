// Stand-in for the SMS pay SDK's pay screen com.telnelia.yhxfpay.MActivity_vpaysmszf (the rest of
// that package is in the tree). No SMS is sent and nothing is charged: the screen answers the
// pending payment (pra) as unpaid and closes. Only a test's own call to setAnswer gives another
// answer.
package com.telnelia.yhxfpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class MActivity_vpaysmszf extends Activity {
    /** The answer when the user has not paid. */
    public static final int RESULT_UNPAID = -1;

    private static int answer = RESULT_UNPAID;

    /** The screen's content view. */
    protected View w;
    /** Progress dialogs of the pay steps: getting the number, getting the code, sending, paying. */
    protected ProgressDialog H;
    protected ProgressDialog I;
    protected ProgressDialog J;
    protected ProgressDialog K;
    /** Dialogs the pay steps may show; none is shown here. */
    protected Dialog L;
    protected Dialog M;
    protected Dialog N;
    protected Dialog O;

    /** For tests only: the result code every later payment answers with. */
    public static synchronized void setAnswer(int resultCode) {
        answer = resultCode;
    }

    private static synchronized int getAnswer() {
        return answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        w = new FrameLayout(this);
        setContentView(w);
        H = new ProgressDialog(this);
        I = new ProgressDialog(this);
        J = new ProgressDialog(this);
        K = new ProgressDialog(this);
        w.post(new Runnable() {
            @Override
            public void run() {
                finishPay();
            }
        });
    }

    private void finishPay() {
        pra request = pra.a();
        IPayResultCallback callback = request.a;
        request.a = null;
        if (callback != null) {
            callback.onResult(getAnswer(), PayState.getInstance().orderId);
        }
        a();
        finish();
    }

    /** Called when the pay flow has ended, before the screen closes. */
    public void a() {
    }
}
