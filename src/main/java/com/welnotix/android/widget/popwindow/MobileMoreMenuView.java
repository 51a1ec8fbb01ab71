package com.welnotix.android.widget.popwindow;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.UserUtils;

/**
 * “更多”菜单（手机直播间观众）：分享、横竖屏切换、清屏。菜单从所附着视图的底部弹出；显示期间
 * {@link #menuShowing} 为 true，翻页视图据此不处理滑动。
 */
public class MobileMoreMenuView implements View.OnClickListener, PopupWindow.OnDismissListener {

    /** 菜单是否正在显示。 */
    public static boolean menuShowing;

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final View contentView;
    private View anchor;

    public MobileMoreMenuView(Activity activity) {
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.mobile_live_bottom_more_action_for_audience, null);
        contentView.findViewById(R.id.orantation_switch).setOnClickListener(this);
        contentView.findViewById(R.id.clean_screen).setOnClickListener(this);
        contentView.findViewById(R.id.id_share).setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    /** 菜单弹出时的位置参照。 */
    public void attachToView(View anchor) {
        this.anchor = anchor;
    }

    public void showMenu() {
        if (anchor == null || popupWindow.isShowing()) {
            return;
        }
        refreshMenu();
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        menuShowing = true;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        menuShowing = false;
    }

    @Override
    public void onDismiss() {
        menuShowing = false;
    }

    /** 按当前屏幕方向更新横竖屏切换项的文字。 */
    public void refreshMenu() {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ((TextView) contentView.findViewById(R.id.orantation_switch_icon)).setText(
                landscape ? R.string.orantation_switch_selected : R.string.orantation_switch_default);
        ((TextView) contentView.findViewById(R.id.orantation_switch_text)).setText(
                landscape ? R.string.orantation_port : R.string.orantation_landscape);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
        if (id == R.id.clean_screen) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE);
        } else if (id == R.id.orantation_switch) {
            boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ORANTATION_SWITCH);
        } else if (id == R.id.id_share) {
            // 先查今天的分享奖励，再打开分享对话框。
            PublicAPI.getShareAwardsToday(UserUtils.getAccessToken()).enqueue(new ShareAwardsRequestCallback(this));
        }
    }
}
