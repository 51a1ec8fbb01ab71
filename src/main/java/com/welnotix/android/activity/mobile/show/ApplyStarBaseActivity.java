/*
 * Base for the screens of a multi-step application flow, with shared intent extra keys. Each
 * instance registers a receiver for ACTION_FINISH_APPLY in onCreate and unregisters it in
 * onDestroy, so finishApply closes every open screen of the flow at once through one broadcast.
 * Back presses ask for confirmation only when a subclass reports unsaved input through
 * hasInputContent.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

public class ApplyStarBaseActivity extends BaseSlideClosableActivity {

    /**
     * Extra keys used to pass the form values between the screens of the flow.
     */
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_KEY_PHONE_NUM = "INTENT_KEY_PHONE_NUM";
    public static final String INTENT_KEY_EMAIL = "INTENT_KEY_EMAIL";
    public static final String INTENT_KEY_BANK_CODE = "INTENT_KEY_BANK_CODE";
    public static final String INTENT_KEY_BANK_CARD_CODE = "INTENT_KEY_BANK_CARD_CODE";
    public static final String INTENT_KEY_ID_CARD = "INTENT_KEY_ID_CARD";
    public static final String INTENT_KEY_AGENT = "INTENT_KEY_AGENT";
    public static final String INTENT_KEY_INVITE_CODE = "INTENT_KEY_INVITE_CODE";
    public static final String INTENT_KEY_BANK_CARD_USER_CODE = "INTENT_KEY_BANK_CARD_USER_CODE";
    public static final String INTENT_KEY_BANK_CARD_LOCATION_CODE = "INTENT_KEY_BANK_CARD_LOCATION_CODE";
    public static final String INTENT_KEY_BANK_ID_CARD_NUM = "INTENT_KEY_BANK_ID_CARD_NUM";
    public static final String INTENT_KEY_BANK_CARD_PHONE_NUM = "INTENT_KEY_BANK_CARD_PHONE_NUM";
    public static final String ACTION_FINISH_APPLY = "Action.finish.apply";

    /**
     * Finishes whichever flow screen owns this receiver when the finish broadcast arrives.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApplyStarBaseActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_APPLY);
        // Registration here is paired with unregisterReceiver in onDestroy; without it the
        // receiver would outlive the activity.
        registerReceiver(mFinishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }

    public void finishApply() {
        // Reaches every flow screen still registered, this one included, so the whole flow closes.
        sendBroadcast(new Intent(ACTION_FINISH_APPLY));
    }

    @Override
    public void onBackPressed() {
        if (hasInputContent()) {
            showBackConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Defaults to false so back closes at once; form screens override it to guard typed input.
     */
    protected boolean hasInputContent() {
        return false;
    }

    public void showBackConfirmDialog() {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setMainContentText(R.string.apply_drop_input_dialog_title);
        standardDialog.setViceContentText(R.string.apply_drop_input_dialog_content);
        // Confirming finishes only this screen, not the rest of the flow.
        standardDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        standardDialog.show();
    }
}
