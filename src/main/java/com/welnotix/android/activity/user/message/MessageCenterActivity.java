/*
 * Shows the message center screen: onCreate calls the base class setup first, then inflates
 * activity_message_center, with no further logic.
 */
package com.welnotix.android.activity.user.message;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

public class MessageCenterActivity extends BaseSlideClosableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
    }
}
