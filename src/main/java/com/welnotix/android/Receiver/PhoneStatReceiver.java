/*
 * Turns phone-call broadcasts into DataChangeNotification events. An outgoing-call action posts
 * ISSUE_MOBILE_OUT_CALL. Any other action is judged by TelephonyManager's current call state and
 * posts a ring, accept or idle event. Two static fields carry state between broadcasts, so accept
 * and idle are posted only after a ring has been seen.
 */
package com.welnotix.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.sdk.lib.util.LogUtils;

public class PhoneStatReceiver extends BroadcastReceiver {

	/**
	 * Static because each broadcast may reach a fresh receiver instance. A ring sets it and an
	 * outgoing call clears it, which keeps OFFHOOK during an outgoing call from being reported as
	 * an accepted call.
	 */
	private static boolean incomingCall = false;
	private static String incomingNumber = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// 如果是去电，向本地发送去电广播
		if (intent.getAction().equals(
				Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 向本地发送去电广播
			incomingCall = false;
			LogUtils.debug("PhoneStatReceiver", "call OUT:"
					+ intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			DataChangeNotification.getInstance().notifyDataChanged(
					IssueKey.ISSUE_MOBILE_OUT_CALL);
		} else {
			// 没有专门用于接收来电的动作,所以非去电即按来电处理
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reads the live state from the system rather than from the intent's extras.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 一个静态变量，用来记录上次打进电话的号码.
				incomingCall = true;
				// Logged here and again when the call is accepted.
				incomingNumber = intent.getStringExtra("incoming_number");
				LogUtils.debug("PhoneStatReceiver", "RINGING :" + incomingNumber);
				DataChangeNotification.getInstance().notifyDataChanged(
						IssueKey.ISSUE_MOBILE_CALL_RING);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 如果是来电
				if (incomingCall) {
					LogUtils.debug("PhoneStatReceiver", "incoming ACCEPT :"
							+ incomingNumber);
					DataChangeNotification.getInstance().notifyDataChanged(
							IssueKey.ISSUE_MOBILE_CALL_ACCEPT);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// 如果是来电
				if (incomingCall) {
					LogUtils.debug("PhoneStatReceiver", "incoming IDLE");
					DataChangeNotification.getInstance().notifyDataChanged(
							IssueKey.ISSUE_MOBILE_CALL_IDLE);
				}
				break;
			}
		}
	}
}
