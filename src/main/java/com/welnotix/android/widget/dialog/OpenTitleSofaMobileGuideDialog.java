/*
 * Full-screen, undimmed two-step guide overlay in which the whole mobile_guide_layout is one tap
 * target. The first tap, at step 0 with the touch-screen guide visible, moves to step 1, swaps
 * that guide for the switch-live guide and broadcasts ISSUE_MOBILE_SHOW_MORE_VIEW. The second tap
 * restores the first guide, resets the step, broadcasts ISSUE_MOBILE_CLOSE_MORE_VIEW and
 * dismisses.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class OpenTitleSofaMobileGuideDialog extends BaseDialog implements
        View.OnClickListener {

    /**
     * This is 0 while the touch-screen guide is shown and 1 while the switch-live guide is;
     * onClick checks it together with the guides' visibility.
     */
    private int guideStep = 0;

    private RelativeLayout touchScreenGuide;

    private RelativeLayout mobileGuideLayout;

    private RelativeLayout switchLiveGuide;

    public OpenTitleSofaMobileGuideDialog(Activity activity) {
        super(activity, R.layout.open_title_sofa_mobile_guide, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero keeps the screen behind the guide at full brightness.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
        guideStep = 0;
        mobileGuideLayout = (RelativeLayout) this.findViewById(R.id.mobile_guide_layout);
        mobileGuideLayout.setOnClickListener(this);
        touchScreenGuide = (RelativeLayout) this.findViewById(R.id.touch_screen_guide);
        switchLiveGuide = (RelativeLayout) this.findViewById(R.id.switch_live_guide);
    }

    /**
     * If the touch guide is hidden at step 0, neither branch of onClick matches, so taps have no
     * effect until it is shown again.
     */
    public final void setTouchGuideHidden(boolean hidden) {
        touchScreenGuide.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (touchScreenGuide.getVisibility() == View.VISIBLE && guideStep == 0) {
            guideStep = 1;
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_MORE_VIEW);
            touchScreenGuide.setVisibility(View.GONE);
            switchLiveGuide.setVisibility(View.VISIBLE);
        } else if (switchLiveGuide.getVisibility() == View.VISIBLE && guideStep == 1) {
            // The step and the first guide are restored before dismissing, so showing this same
            // instance again starts from the first step.
            guideStep = 0;
            touchScreenGuide.setVisibility(View.VISIBLE);
            switchLiveGuide.setVisibility(View.GONE);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_CLOSE_MORE_VIEW);
            this.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
