/*
 * Shows a full-screen guide overlay over the host activity. The constructor pushes the guide icon
 * down so that it sits just below the activity's video layout plus the chat tab height. Tapping
 * the overlay dismisses it.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class BroadcastGiftGuideDialog extends BaseDialog implements View.OnClickListener {

    public BroadcastGiftGuideDialog(Activity context) {
        super(context, R.layout.broadcast_and_gift_guide, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.broadcast_and_gift).setOnClickListener(this);
        View videoLayout = context.findViewById(R.id.video_layout);
        // Uses the video layout's current height, so the activity must already be laid out; for
        // example, 600px of video plus a 96px tab gives a top margin of 696px.
        int margin = videoLayout.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.chat_switch_tab_height);
        View iconView = findViewById(R.id.icon_broadcast_and_gift);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
        layoutParams.setMargins(0, margin, 0, 0);
        // Requests a new layout so the changed margin takes effect.
        iconView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
