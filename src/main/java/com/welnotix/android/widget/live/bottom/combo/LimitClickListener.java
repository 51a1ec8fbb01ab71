package com.welnotix.android.widget.live.bottom.combo;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets through at most one click per interval; clicks coming sooner after
 * the last accepted one are dropped.
 */
public abstract class LimitClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public LimitClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
