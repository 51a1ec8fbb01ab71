package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.LauncherController;

/**
 * 启动页. Hands the start to LauncherController (server choice in test mode, startup commands,
 * main service) and, once it signals ISSUE_PREPARE_LAUNCH_COMPLETE, opens the first guide, which
 * goes on to MainActivity for a signed-in user and to the login entry for anyone else. Other
 * screens start it again when they would otherwise leave the app with no screen.
 */
public class EntryActivity extends BaseActivity implements OnDataChangeObserver {

    private LauncherController mLauncherController;

    /**
     * Set once the next screen is opened, so a second notification opens nothing.
     */
    private boolean mLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before launch so the notification, posted 600 ms after the service starts,
        // is not missed.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE, this);
        mLauncherController = new LauncherController(this, FirstGuideActivity.class, BaseService.class);
        mLauncherController.launch();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE.equals(key)) {
            goNext();
        }
    }

    private void goNext() {
        if (mLaunched || isFinishing()) {
            return;
        }
        mLaunched = true;
        startActivity(new Intent(this, FirstGuideActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLauncherController.cancelPendingLaunch();
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
