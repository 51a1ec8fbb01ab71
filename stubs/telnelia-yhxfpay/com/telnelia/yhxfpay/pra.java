// Stand-in for the SMS pay SDK's pay request holder com.telnelia.yhxfpay.pra (the rest of that
// package is in the tree): the one pending payment, as SmsPayCustomActivity.startPay fills it.
package com.telnelia.yhxfpay;

import android.app.Activity;

public class pra {
    private static pra instance;

    /** Told the outcome of the payment. */
    public IPayResultCallback a;
    /** The activity that started the payment. */
    public Activity d;
    /** The payment's source data. */
    public String g;
    /** The payment's parameters. */
    public String h;

    public static synchronized pra a() {
        if (instance == null) {
            instance = new pra();
        }
        return instance;
    }
}
