/*
 * Counts down a room mute once per second on the Timer's thread. Each tick posts a message to
 * MobileLiveBottomArea.uiHandler with what 1 and the hint text in obj. arg1 is 1 on the final
 * tick, which re-enables input.
 */
package com.welnotix.android.widget.live.bottom;

import android.os.Message;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

class ShutupCountdownTask extends TimerTask {

    final MobileLiveBottomArea area;
    final Timer timer;
    final int initialSeconds;
    String remainingFormat = BaseApplication.getInstance().getString(R.string.shutup_room_remaining_time);
    int remainingSeconds;
    String remainingText;

    ShutupCountdownTask(MobileLiveBottomArea area, int initialSeconds, Timer timer) {
        this.area = area;
        this.initialSeconds = initialSeconds;
        this.timer = timer;
        remainingSeconds = initialSeconds;
    }

    @Override
    public void run() {
        remainingText = String.format(remainingFormat, remainingSeconds);
        Message message = new Message();
        message.arg1 = 0;
        // At zero, or once the area's shutUp flag is set, the tick posts the default hint with
        // arg1 1 and cancels the timer. For example, a ttl of 3 shows 3, 2 and 1, then the
        // default.
        if (remainingSeconds <= 0 || area.shutUp) {
            remainingText = BaseApplication.getInstance().getString(R.string.login_default_hint_txt);
            message.arg1 = 1;
            timer.cancel();
        }
        remainingSeconds--;
        message.what = 1;
        message.obj = remainingText;
        area.uiHandler.obtainMessage(1, message);
        area.uiHandler.sendMessage(message);
    }
}
