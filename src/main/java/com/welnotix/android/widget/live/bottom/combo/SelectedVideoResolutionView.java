package com.welnotix.android.widget.live.bottom.combo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * The resolution button of the go-live panel. A click opens a small panel with the two stream
 * levels (0 fluent, 1 high definition); the chosen level is kept as the view's tag and shown as
 * its text.
 */
public class SelectedVideoResolutionView extends TextView implements View.OnClickListener {

    private static final String[] LEVEL_NAMES = {"流畅", "高清"};

    private PopupWindow resolutionPanel;

    public SelectedVideoResolutionView(Context context) {
        this(context, null);
    }

    public SelectedVideoResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setResolution(0);
    }

    public void setResolution(int level) {
        setTag(level);
        setText(LEVEL_NAMES[level]);
    }

    public int getResolution() {
        return (Integer) getTag();
    }

    @Override
    public void onClick(View v) {
        if (resolutionPanel != null && resolutionPanel.isShowing()) {
            hideResolutionPanel();
        } else {
            showResolutionPanel();
        }
    }

    private void showResolutionPanel() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xCC000000);
        int padding = DisplayUtils.dpToPx(8);
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            final int level = i;
            TextView item = new TextView(getContext());
            item.setText(LEVEL_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(level == getResolution() ? Color.YELLOW : Color.WHITE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResolution(level);
                    hideResolutionPanel();
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        resolutionPanel = new PopupWindow(content, Math.max(getWidth(), DisplayUtils.dpToPx(80)),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        resolutionPanel.setBackgroundDrawable(new ColorDrawable(0));
        resolutionPanel.setOutsideTouchable(true);
        resolutionPanel.showAsDropDown(this);
    }

    public void hideResolutionPanel() {
        if (resolutionPanel != null && resolutionPanel.isShowing()) {
            resolutionPanel.dismiss();
        }
        resolutionPanel = null;
    }
}
