/*
 * Holds one lazily created payment state object shared through getInstance, whose public fields
 * callers read and write directly.
 */
package com.telnelia.yhxfpay;

import android.app.Activity;

public final class PayState {
    public IPayResultCallback callback;

    public Activity activity;

    public String appId = "xxxxxxx";


    public int code = -1;
    public int flag = 0;

    public String orderId = "";

    public String subject = "";

    public String remark = "";

    private static PayState instance;
    /**
     * Synchronized so concurrent first calls create only one instance. Field access stays
     * unsynchronized.
     */
    public static synchronized PayState getInstance() {
        if (instance == null) {
            instance = new PayState();
        }
        return instance;
    }
}
