/*
 * Gives subclasses a standard action bar above their content. onCreate inflates a root
 * LinearLayout holding the bar, wraps the bar in an ActionBarController and wires the back button.
 * Every setContentView variant routes the subclass layout through buildContentView, which appends
 * it below the bar. Subclasses must call super.onCreate before setContentView or setTitle, because
 * both use the root view and controller created there.
 */
package com.welnotix.android.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * ActionBar
 */
public class ActionBarActivity extends BaseActivity {

    private boolean backAlreadyPressed = false;

    private LinearLayout mRootView;
    private ActionBarController mActionBarController;

    private long mPrewClickBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = (LinearLayout) View.inflate(this,
                R.layout.activity_actionbar, null);

        // createFrom throws if the inflated layout lacks the header switcher, and the bar's title
        // starts as the activity's own title.
        mActionBarController = ActionBarController.createFrom(mRootView.findViewById(R.id.action_bar_controller));
        mActionBarController.setTitle(getTitle());

        mActionBarController.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // 500ms内重复点击返回不处理
                if (mPrewClickBackTime > 0 && System.currentTimeMillis() - mPrewClickBackTime < 500) {
                    return;
                }

                // The time is stored only for clicks that get handled: after a handled click at
                // 1000 ms, a click at 1300 ms is dropped by the check above, and one at 1600 ms is
                // handled.
                mPrewClickBackTime = System.currentTimeMillis();

                // The previous breadcrumb in M08 moves to M07, and M08 receives the current time
                // plus this activity's toString, so crash reports keep the last two back presses.
                String sClassName = ActionBarActivity.this.toString();
                sClassName = System.currentTimeMillis() + ": " + sClassName;
                String m08 = CrashReport.getUserData(ActionBarActivity.this.getBaseContext(), "M08");
                if (m08 != null) {
                    CrashReport.putUserData(ActionBarActivity.this.getBaseContext(), "M07", m08);
                }
                CrashReport.putUserData(ActionBarActivity.this.getBaseContext(), "M08", sClassName);
                onBackPressed();
            }

        });
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated with no parent, so the layout's own root params are dropped; buildContentView
        // then gives it MATCH_PARENT in both directions.
        super.setContentView(buildContentView(getLayoutInflater().inflate(layoutResId, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(buildContentView(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params apply to whatever buildContentView returns, which is the root view whenever
        // the bar is shown.
        super.setContentView(buildContentView(view), params);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        mActionBarController.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);

        mActionBarController.setTitleRes(resId);
    }

    protected View buildContentView(View contentView) {
        // Decided once per setContentView call. If the bar is hidden at that moment, the content
        // is used alone and the root is never attached, so a later showActionBar cannot bring the
        // bar on screen.
        if (mActionBarController.isActionBarShown()) {
            if (contentView != null) {
                mRootView.addView(contentView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            return mRootView;
        }

        return contentView;
    }

    /**
     * 隐藏ActionBar
     */
    public void hideActionBar() {
        mActionBarController.setActionBarVisible(false);
    }

    /**
     * 显示ActionBar
     */
    public void showActionBar() {
        mActionBarController.setActionBarVisible(true);
    }

    /**
     * 返回ActionBarController
     */
    public ActionBarController getActionBarController() {
        return mActionBarController;
    }

    /**
     * 返回主体View
     */
    protected final View getRootView() {
        return mRootView;
    }

}
