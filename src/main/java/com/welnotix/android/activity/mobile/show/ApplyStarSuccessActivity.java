/*
 * Final screen of the application flow: both the done text and the action bar back button close
 * every open flow screen through finishApply.
 */
package com.welnotix.android.activity.mobile.show;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;

public class ApplyStarSuccessActivity extends ApplyStarBaseActivity implements View.OnClickListener {

    private TextView mDoneTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_star_success);
        mDoneTv = (TextView) findViewById(R.id.done_tv);
        mDoneTv.setOnClickListener(this);
        getActionBarController().getBackButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to finishApply, so leaving this screen also closes the earlier flow
        // screens still open.
        switch (v.getId()) {
            case R.id.done_tv:
            case R.id.img_abc_back:
                finishApply();
                break;
        }
    }
}
