/*
 * Hosts a QMengFrameView inflated from a layout and shows it for one show at a time. show makes
 * both views visible and starts playback; when the frame view reports completion, both views are
 * hidden again.
 */
package com.welnotix.android.widget.qmeng;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnotix.android.R;

public class QMengGiftView extends RelativeLayout {
    private QMengFrameView frameView;

    public QMengGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view, so root is the gift view itself.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.qmeng_layout_gift, this,true);

        frameView = (QMengFrameView) findViewById(R.id.qmeng_frame);

        frameView.setOnPlayCompleteListener(new QMengFrameView.OnPlayCompleteListener() {

            @Override
            public void onPlayComplete() {
                // The listener runs on the player's background thread, so visibility changes are
                // posted to the UI thread.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        frameView.setVisibility(GONE);
                        root.setVisibility(GONE);
                    }
                });
            }
        });

    }

    /**
     * Plays from the first frame; a call while a show plays leaves that show to finish. The view
     * hides itself when playback completes.
     */
    public final void show() {
        if (frameView != null) {
            setVisibility(VISIBLE);
            frameView.setVisibility(VISIBLE);
            frameView.startPlayback(false);
        }
    }
}
