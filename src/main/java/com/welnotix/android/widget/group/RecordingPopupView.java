/*
 * Overlay content shown while a voice message is recording, switched by the caller between two
 * states. The normal state shows the progress bar and recording icon with the move-to-cancel hint
 * in white. The cancel state hides those, shows the cancel icon and switches to the
 * release-to-cancel hint in a fixed accent color.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;

public class RecordingPopupView extends RelativeLayout {
    private ProgressBar progressBar;
    private ImageView recordingIcon;
    private TextView hintText;
    private ImageView cancelIcon;

    public RecordingPopupView(Context context) {
        super(context);
        init(context);
    }

    public RecordingPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Children exist only after inflation, so both state methods depend on init having run.
     */
    private void init(Context context) {
        inflate(context, R.layout.merge_group_recording_popup, this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_group_recording);
        recordingIcon = (ImageView) findViewById(R.id.img_group_recording);
        hintText = (TextView) findViewById(R.id.txt_recording_hint);
        cancelIcon = (ImageView) findViewById(R.id.img_group_cancel_recording);
    }

    /**
     * Uses INVISIBLE rather than GONE so the layout keeps the same size when switching between the
     * two states.
     */
    public final void showNormalState() {
        progressBar.setVisibility(VISIBLE);
        recordingIcon.setVisibility(VISIBLE);
        hintText.setText(R.string.group_voice_move_cancel_hint);
        hintText.setTextColor(Color.WHITE);
        cancelIcon.setVisibility(INVISIBLE);
    }

    public final void showCancelState() {
        progressBar.setVisibility(INVISIBLE);
        recordingIcon.setVisibility(INVISIBLE);
        hintText.setText(R.string.group_voice_release_cancel_hint);
        hintText.setTextColor(Color.parseColor("#f56b4f"));
        cancelIcon.setVisibility(VISIBLE);
    }
}
