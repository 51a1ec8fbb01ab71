/*
 * Builds a full-width rounded button in code, with white text and a white stroke on a coloured
 * fill that changes colour when pressed, and adds it as the only child of this layout.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

/**
 * <p>Function  : 显示开始直播按钮的界面</p>
 */
public class ApplyLiveView extends RelativeLayout {

    public ApplyLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundTextView button = new RoundTextView(getContext());
        button.setText(getResources().getString(R.string.begin_live_btn));
        // setTextSize with one argument uses scaled pixels, so this is 12 sp.
        button.setTextSize(12);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.white));
        button.getDelegate().setStrokeColor(getResources().getColor(R.color.white));
        button.getDelegate().setSolidColor(getResources().getColor(R.color.scroll_tab_title_pressed));
        button.getDelegate().setPressedColor(getResources().getColor(R.color.primary_text_color));
        button.getDelegate().setStrokeWidth(2);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap hands off to LiveUtils.startLiveWithCheck with this view's context.
                LiveUtils.startLiveWithCheck(getContext());
            }
        });
        // The height comes from the dialog button dimension, and the two side margins are equal
        // while the top and bottom margins use their own spacing.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_button_height_size));
        int margin = (int) getResources().getDimension(R.dimen.space_size_normal_low);
        params.setMargins(margin, (int) getResources().getDimension(R.dimen.space_size_normal), margin, (int) getResources().getDimension(R.dimen.space_size_small));
        // A 2 dp top padding is converted to pixels for the screen density.
        setPadding(0, DisplayUtils.dpToPx(2), 0, 0);
        addView(button, params);
    }

}
