/*
 * Relays phone call state changes to open activities. startMonitoring registers one static
 * listener with the TelephonyManager, and each change is passed to every activity tracked by
 * ActivityManager that implements OnCallStateChangeListener.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallMonitor {
    /**
     * A single shared listener, so repeated startMonitoring calls pass the same object rather than
     * new ones.
     */
    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Iterates the manager's live set, so only activities that were created and not yet
            // destroyed or cleared by finishAll are notified.
            for (Activity element : ActivityManager.getInstance().getActivities()) {
                if (element instanceof OnCallStateChangeListener) {
                    ((OnCallStateChangeListener) element).onPhoneStateChanged(state);
                }
            }
        }
    };

    public static void startMonitoring(Context context) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public interface OnCallStateChangeListener {
        /**
         * Receives the TelephonyManager call state value unchanged.
         */
        public void onPhoneStateChanged(int callState);
    }
}
