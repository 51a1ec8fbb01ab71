/*
 * Provides the mobile live action bar: a back button that finishes the hosting Activity and a tab
 * group that stays GONE until show() is called. Tab titles, the selected position and the change
 * listener are passed straight to the tab group.
 */
package com.welnotix.android.widget.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.ScrollableTabGroup;

public class ActionBarMobileLive extends LinearLayout {
    private ScrollableTabGroup tabGroup;
    public ActionBarMobileLive(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarMobileLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);// 水平，垂直居中

        inflate(context, R.layout.layout_mobile_live_action_bar, this);
        tabGroup = (ScrollableTabGroup) findViewById(R.id.custom_action_bar_navigation);
        tabGroup.setVisibility(GONE);
        // The context must be an Activity, since the click casts it to finish the screen.
        findViewById(R.id.img_custom_abc_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

    }

    public final void show() {
        tabGroup.setVisibility(VISIBLE);
    }

    public final void setTabs(String[] titles) {
        tabGroup.setTabs(titles);
    }

    public final void setSelectedTab(int pos) {
        // Skips setCurrentTab when the position is already current.
        if (pos != tabGroup.getCurrentTab()) {
            tabGroup.setCurrentTab(pos);
        }
    }

    public final void setTabChangeListener(ScrollableTabGroup.OnTabChangeListener listener) {
        // A null listener is ignored, keeping any earlier one.
        if (listener != null) {
            tabGroup.setOnTabChangeListener(listener);
        }
    }
}
