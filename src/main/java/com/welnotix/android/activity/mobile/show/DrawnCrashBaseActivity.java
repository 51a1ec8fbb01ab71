/*
 * Base for the screens of the cash-withdrawal flow. Each instance registers a receiver for
 * ACTION_FINISH_APPLY in onCreate and unregisters it in onDestroy, and the receiver finishes its
 * activity. Calling finishApply therefore closes every instance still registered, including the
 * caller. It also holds the intent keys the flow's screens use to pass bank details and the cash
 * total to one another.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welnotix.android.activity.base.BaseSlideClosableActivity;

public class DrawnCrashBaseActivity extends BaseSlideClosableActivity {


    // ACTION
    public static final String ACTION_FINISH_APPLY = "Action.finish.apply";

    // KEY
    public static final String INTENT_KEY_USER_NAME = "INTENT_KEY_USER_NAME";
    /**
     * Keys used in intent extras between the flow's screens; PerfectBankCard, for example, passes
     * the bank name, card and total cash under these keys.
     */
    public static final String INTENT_KEY_BANK_NAME = "INTENT_KEY_BANK_NAME";
    public static final String INTENT_KEY_BANK_CARD = "INTENT_KEY_BANK_CARD";
    public static final String INTENT_KEY_BANK_LOCATION = "INTENT_KEY_BANK_LOCATION";
    public static final String INTENT_KEY_TOTAL_CASH = "INTENT_KEY_TOTAL_CASH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册结束本Activity的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DrawnCrashBaseActivity.ACTION_FINISH_APPLY);
        // mFinishReceiver is a field initializer, so it already exists when onCreate registers it.
        this.registerReceiver(mFinishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity no longer receives the
        // finish broadcast.
        this.unregisterReceiver(mFinishReceiver);
    }

    /**
     * 收到结束广播后关闭本Activity
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 发送结束广播
     */
    public void finishApply() {
        // Every instance registered for this action receives it, the sender included.
        Intent myIntent = new Intent(ACTION_FINISH_APPLY);
        this.sendBroadcast(myIntent);
    }

}
