/*
 * Customizes the MActivity_vpaysmszf payment screen. onCreate makes the four inherited fields H,
 * I, J and K non-cancelable and keeps the same objects in private fields. A touch listener on w
 * copies those private references back into H through K each time a press starts. startPay fills
 * the object returned by pra.a() and launches this activity, and onDestroy dismisses and nulls
 * every inherited field that is set.
 */
package com.welnotix.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.telnelia.yhxfpay.IPayResultCallback;
import com.telnelia.yhxfpay.MActivity_vpaysmszf;
import com.telnelia.yhxfpay.pra;

public class SmsPayCustomActivity extends MActivity_vpaysmszf {
	private ProgressDialog jqHaoDialog;
	private ProgressDialog jqDialog;
	private ProgressDialog fsDialog;
	private ProgressDialog mainDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 触摸时恢复保存下来的对话框
		w.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN restores the fields; returning false leaves the event
				// unconsumed, so the view's normal touch handling still runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					H = jqHaoDialog;
					I = jqDialog;
					J = fsDialog;
					K = mainDialog;
				}
				return false;
			}
		});
		// These calls need H through K to be non-null once super.onCreate returns; a null one
		// would throw here.
		H.setCancelable(false);
		H.setCanceledOnTouchOutside(false);
        I.setCancelable(false);
        I.setCanceledOnTouchOutside(false);
        J.setCancelable(false);
        J.setCanceledOnTouchOutside(false);
        K.setCancelable(false);
        K.setCanceledOnTouchOutside(false);
        // The saved copies are what the touch listener writes back into the inherited fields.
        jqHaoDialog = H;
        jqDialog = I;
        fsDialog = J;
        mainDialog = K;

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each field is checked and cleared on its own, so null ones are skipped; an exception
		// from any dismiss is caught and printed, and the dismissals after it do not run.
		try {
			if (null != L) {
                L.dismiss();
                L = null;
                Log.i("TAG--dialogdx", "dialogdx.dismiss");
			}
			if (null != M) {
                M.dismiss();
                M = null;
                Log.i("TAG--dialogdx2", "dialogdx2.dismiss");
			}
			if (null != N) {
                N.dismiss();
                N = null;
                Log.i("TAG--dialogdx3", "dialogdx3.dismiss");
			}
			if (null != I) {
                I.dismiss();
                I = null;
                Log.i("TAG--mypDialog_jq", "mypDialog_jq.dismiss");
			}
			if (null != H) {
                H.dismiss();
                H = null;
                Log.i("TAG--mypDialog_jqhao", "mypDialog_jqhao.dismiss");
			}
			if (null != J) {
                J.dismiss();
                J = null;
                Log.i("TAG--mypDialog_fs", "mypDialog_fs.dismiss");
			}
			if (null != K) {
                K.dismiss();
                K = null;
                Log.i("TAG--mypDialog", "mypDialog.dismiss");
			}

			if (null != O) {
                O.dismiss();
                O = null;
                Log.i("TAG--isExit", "isExit.dismiss");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * The inherited a() is overridden with an empty body, so calling it does nothing here.
     */
    @Override
    public final void a() {

    }

	/**
	 * 启动支付方法
	 */
	public static void startPay(Activity activity, String strSrcData, String params, IPayResultCallback iPayCallback) {
		// A null strSrcData returns without starting the activity or invoking the callback.
		if (null == strSrcData) {
			return;
		}
		// The Intent carries no extras; the callback, data, activity and params travel only on the
		// object returned by pra.a().
		pra payInfo = pra
				.a();
		payInfo.a = iPayCallback;
		payInfo.g = strSrcData;
		payInfo.d = activity;
        payInfo.h = params;
        Intent intent = new Intent(
                payInfo.d,
                SmsPayCustomActivity.class);
        payInfo.d.startActivity(intent);

	}

}
