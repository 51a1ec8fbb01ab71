/*
 * Counts minutes of watching a live stream and publishes the count as a free-gift timer
 * notification on each tick. updateTimer starts or resumes ticking for a live id; the handler adds
 * one per minute and reposts itself while timingState is 1, stopping at 30, and stopTimer stops
 * the reposting. scheduleTimerReset arms a one-shot timer for midnight that zeroes the count and
 * restarts ticking, using server time when it can be fetched. A shared instance comes from
 * getInstance.
 */
package com.welnotix.android.framework.utils;

import android.os.Handler;
import android.os.Message;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils
{
    private final int tickMessage = 1;

    /**
     * One minute in milliseconds; each tick adds one to elapsedCount.
     */
    private final int tickInterval = 60 * 1000;

    private int elapsedCount;

    /**
     * 1 lets each tick post the next; 0, set by stopTimer, lets an already pending tick run but
     * stops further reposts.
     */
    private int timingState = 0;

    private long lastLiveId;

    /**
     * In this class only the midnight task sets this true; while it is false, updateTimer posts no
     * tick and pending ticks do nothing.
     */
    public static boolean running = false;

    /**
     * True while a midnight reset is pending, so that at most one reset timer is armed from here
     * at a time.
     */
    private static boolean scheduled = false;

    private static TimerUtils instance = null;

    public TimerUtils()
    {
    }

    public static TimerUtils getInstance()
    {
        if(instance == null)
        {
            instance = new TimerUtils();
        }
        return instance;
    }

    /**
     * 启动计时器
     */
    public final void updateTimer(long liveId)
    {
        // -1 means no live id, and the call changes nothing.
        if(liveId == -1)
        {
            return;
        }

        if(!LiveCommonData.isLive())
        {
            // When not live, the pending tick is dropped, so the count freezes.
            this.handler.removeMessages(this.tickMessage);
            return;
        }
        if(liveId != this.lastLiveId)
        {
            // A different live id starts the count over from 0.
            this.elapsedCount = 0;
            this.lastLiveId = liveId;
        }

        if(!scheduled)
        {
            scheduleTimerReset();
        }

        if(running)
        {
            // roll the count back to the start of its current stage
            if(this.elapsedCount < 5)
            {
                this.elapsedCount = 0;
            }
            else if(this.elapsedCount < 10)
            {
                this.elapsedCount = 5;
            }
            else if(this.elapsedCount < 20)
            {
                this.elapsedCount = 10;
            }
            else if(this.elapsedCount < 30)
            {
                this.elapsedCount = 20;
            }

            this.timingState = 1;
            // Removing first keeps a single pending tick, so repeated calls do not speed up the
            // count.
            this.handler.removeMessages(this.tickMessage);
            this.handler.sendEmptyMessageDelayed(this.tickMessage, this.tickInterval);
        }
    }

    /**
     * Runs on the looper of the thread that builds the instance; every tick, including the one
     * from the midnight task, is handled here.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case tickMessage:
                {
                    if(running)
                    {
                        elapsedCount++;
                        DataChangeNotification.getInstance().notifyIssueWithData(IssueKey.ISSUE_FREE_GIFT_TIMER, elapsedCount);
                        // A tick that reaches 30 does not post another.
                        if(elapsedCount < 30)
                        {
                            if(timingState == 1)
                            {
                                handler.removeMessages(tickMessage);
                                handler.sendEmptyMessageDelayed(tickMessage, tickInterval);
                            }
                        }
                    }
                }
                break;
                default:
                {
                }
                break;
            }
        }
    };

    public final void stopTimer()
    {
        this.timingState = 0;
    }

    public final int getElapsedCount()
    {
        return elapsedCount;
    }

    public final void syncElapsedCount(int elapsed)
    {
        // Only raises the count: a local 12 with elapsed 8 stays 12. A count of exactly 30 then
        // arms the midnight reset if none is pending.
        if(elapsed > this.elapsedCount)
        {
            this.elapsedCount = elapsed;
        }
        if(this.elapsedCount == 30 && !scheduled)
        {
            scheduleTimerReset();
        }
    }

    // restarts the count at midnight, using the server time when it can be fetched
    private void scheduleTimerReset()
    {
        scheduled = true;
        // A daemon timer, so it does not keep the process alive.
        final Timer timer = new Timer(true);
        final TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's thread and hands the restart to the handler, so the
                // increments themselves run on the handler's thread.
                elapsedCount = 0;
                running = true;
                scheduled = false;
                timingState = 1;
                handler.removeMessages(tickMessage);
                handler.sendEmptyMessage(tickMessage);
            }
        };

        PublicAPI.getTimeStamp().enqueue(new RequestCallback()
        {
            @Override
            public void onRequestSuccess(BaseResult result)
            {
                TimeStampResult timeStampResult = (TimeStampResult)result;
                // The server stamp is parsed as hex seconds, multiplied by 1000 and increased by
                // one second, then reduced to its HH:mm time of day so that it can be subtracted
                // from 24:00; at 23:30 the delay is 1800000 ms.
                long systemTime = TimeUtils.parseTime(TimeUtils.formatTime(Long.parseLong(timeStampResult.getHexTimeStamp(), 16) * 1000 + 1000, TimeUtils.DateFormat.HHMM), "HH:mm");
                long dayLong = TimeUtils.parseTime("24:00", "HH:mm") - systemTime;
                // Clamped to at least one second.
                long time = dayLong < 1000 ? 1000 : dayLong;
                timer.schedule(timerTask, time);
            }

            @Override
            public void onRequestFailure(BaseResult result)
            {
                // The same delay, but from the device clock, when the server time cannot be
                // fetched.
                long systemTime = TimeUtils.parseTime(TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HHMM), "HH:mm");
                long dayLong = TimeUtils.parseTime("24:00", "HH:mm") - systemTime;
                long time = dayLong < 1000 ? 1000 : dayLong;
                timer.schedule(timerTask, time);
            }
        });
    }

}
