/*
 * Shows the main screen's action bar: a view switcher holding either the plaza action set (child
 * 0) or the favourites set (child 1), a title, and scrollable plaza tabs. Clicks on search,
 * history and messages open the matching screens; messages go to login first when nobody is logged
 * in. While attached, the view is bound to the login and logout commands and listens for
 * PLAZA_TAB_SELECTED, so a tab index posted through that notification is applied to the tab group.
 * Both registrations are dropped on detach.
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welnotix.android.R;
import com.welnotix.android.activity.HistoryActivity;
import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.activity.user.message.MessageCenterActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;

public class ActionBarCustomView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {

    public ActionBarCustomView(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private TextView titleView;
    private ViewSwitcher switcher;
    private ScrollableTabGroup tabGroup;

    private void initView(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);// 水平，垂直居中

        inflate(context, R.layout.layout_custom_action_bar_view_new, this);
        // The switcher index decides which action set shows: showPlazaAcion and isShowPlazaAction
        // treat 0 as plaza, and showFavAction uses 1.
        switcher = (ViewSwitcher) findViewById(R.id.acion_bar_custom_view_switcher);
        tabGroup = (ScrollableTabGroup) findViewById(R.id.action_bar_plaza_navigation);
        titleView = (TextView) findViewById(R.id.txt_abc_title);

        // All three buttons share this view's onClick, which branches on the clicked view's id.
        findViewById(R.id.img_plaza_action_search).setOnClickListener(this);
        findViewById(R.id.img_plaza_action_history_look).setOnClickListener(this);
        findViewById(R.id.img_message_action).setOnClickListener(this);
    }

    @SuppressWarnings("unused")
    public void onLoginFinished(CommonResult commonResult) {
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            this.hasWindowFocus();
        }
    }

    @SuppressWarnings("unused")
    public void onLogout() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        // The command map names methods of this class by string, so onLoginFinished and onLogout
        // must keep those exact names. CommandCenter.unregister in onDetachedFromWindow is paired
        // with this binding.
        super.onAttachedToWindow();
        //register observer
        CommandMapBuilder.of(this).register(CommandID.LOGIN_FINISHED, "onLoginFinished")
                .register(CommandID.LOGOUT, "onLogout").bind();

        DataChangeNotification.getInstance().register(IssueKey.PLAZA_TAB_SELECTED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().unregister(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.PLAZA_TAB_SELECTED)) {
            if (tabGroup != null) {
                // The value must be an Integer tab index; a null value would throw when unboxed.
                tabGroup.setCurrentTab((Integer) value);
            }
        }
    }

    public void showPlazaAcion() {
        switcher.setDisplayedChild(0);
    }

    public void showFavAction() {
        switcher.setDisplayedChild(1);
    }

    public boolean isShowPlazaAction() {
        return switcher.getDisplayedChild() == 0;
    }

    public void setPlazaActionBarTitle(String plazaActionBarTitle) {
        // Empty or null titles are ignored, and the current title stays.
        if (!StringUtils.isEmpty(plazaActionBarTitle)) {
            titleView.setText(plazaActionBarTitle);
        }
    }

    public void setScrollTabChangeListener(ScrollableTabGroup.OnTabChangeListener listener) {
        // Ignores a null listener, and also does nothing when the tab group was not found in the
        // inflated layout.
        if (listener != null && tabGroup != null) {
            tabGroup.setOnTabChangeListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        boolean isLogin = UserUtils.isLoggedIn();
        switch (v.getId()) {
            case R.id.img_plaza_action_search:
                Intent intent0 = new Intent(getContext(), SearchActivity.class);
                // Search and history both receive the STAR room type value under the same extra
                // key.
                intent0.putExtra("intent_key_room_type", RoomType.STAR.getValue());

                getContext().startActivity(intent0);
                break;
            case R.id.img_plaza_action_history_look:
                Intent intent1 = new Intent(getContext(), HistoryActivity.class);
                intent1.putExtra("intent_key_room_type", RoomType.STAR.getValue());
                getContext().startActivity(intent1);
                break;
            case R.id.img_message_action:
                // Messages need a logged-in user; otherwise the login screen opens and the message
                // center is not started.
                if (isLogin) {
                    Intent intent = new Intent(getContext(), MessageCenterActivity.class);
                    getContext().startActivity(intent);
                } else {
                    AppUtils.startLoginActivity(getContext());
                }
                break;

        }
    }

}
