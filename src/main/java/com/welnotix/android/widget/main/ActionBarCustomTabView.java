/*
 * Builds an action bar with a back button, a title, a row of scrollable tabs and a right-hand
 * strip of image actions. Callers fill the tabs from a string-array resource and register one tab
 * listener. Actions are added and removed last-in-first-out, and the actions list stays
 * index-aligned with the views addAction puts in the action container.
 */
package com.welnotix.android.widget.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ImageAction;
import com.welnotix.android.widget.common.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionBarCustomTabView extends LinearLayout {
    private TextView titleView;
    private ScrollableTabGroup tabGroup;
    private LinearLayout actionContainer;
    /**
     * Holds the actions in the order addAction added them; getFirstAction and removeLastAction
     * rely on that order.
     */
    private List<Action> actions = new ArrayList<Action>();
    public ActionBarCustomTabView(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarCustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);// 水平，垂直居中

        inflate(context, R.layout.layout_custom_tab_action_bar, this);
        titleView = (TextView) findViewById(R.id.txt_custom_abc_title);
        actionContainer = (LinearLayout) findViewById(R.id.linear_custom_abc_action);
        tabGroup = (ScrollableTabGroup) findViewById(R.id.custom_action_bar_navigation);

        // The back button finishes the hosting screen, so the context passed in must be an
        // Activity, or the cast fails on click.
        findViewById(R.id.img_custom_abc_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setTabs(int resId) {
        String[] titles = this.getResources().getStringArray(resId);
        tabGroup.setTabs(titles);
        // Every tab child is cast to TextView to apply the selector text color, so the tab group
        // must hold only TextView children.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            ((TextView) tabGroup.getChildAt(i)).setTextColor(getResources().getColorStateList(R.color.selector_fn_bottom_text));
        }
    }

    public final void setSelectedTab(int pos) {
        // Skips setCurrentTab when the position is already current.
        if (pos != tabGroup.getCurrentTab()) {
            tabGroup.setCurrentTab(pos);
        }
    }

    public final void setTabChangeListener(ScrollableTabGroup.OnTabChangeListener listener) {
        // A null listener is ignored, and any earlier listener stays in place.
        if (listener != null) {
            tabGroup.setOnTabChangeListener(listener);
        }
    }

    /**
     * The last action view leaves the container and the last Action leaves the list.
     */
    public final void removeLastAction() {
        if (actions.size() > 0) {
            actionContainer.removeViewAt(actionContainer.getChildCount() - 1);
            actions.remove(actions.size()- 1);
        }
    }

    public final ImageAction addAction(int resId) {
        // Inflated with the container as parent but not attached, so the container's layout params
        // apply. addView then makes it the last child, matching the last list entry.
        ImageView iv = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.action_bar_image_action, actionContainer, false);
        ImageAction action = new ImageAction(iv);
        actionContainer.addView(iv);
        actions.add(action);
        action.setImageRes(resId);
        return action;
    }

    public final Action getFirstAction() {
        // Returns null when no action has been added.
        return actions.size() > 0?actions.get(0):null;
    }
}
