/*
 * Implements a slot-machine pull lever. The user drags a ball image up and down by changing its
 * top margin, and two bar images are shown or hidden as the ball passes two thresholds. Those
 * thresholds are measured once, after layout. Dragging from the upper half into the lower half and
 * letting go reports a pull to the listener. An optional DataProvider freezes the ball while it is
 * locked and not spinning. After a release, a Handler moves the ball in 50 ms steps until it comes
 * to rest at the top, and the theme methods swap every image and the price text together.
 */
package com.welnotix.android.widget.live.game.slotmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.config.Enums;

/**
 * 摇杆
 */
public class SlotRockerView extends RelativeLayout {
    /**
     * 实际滑动的条
     */
    private ImageView ballView = null;
    /**
     * 图片上面固定的条
     */
    private ImageView topHandle = null;

    /**
     * 图片下面固定的条
     */
    private ImageView bottomHandle = null;

    /**
     * 背景
     */
    private ImageView bgView = null;

    /**
     * Slot price text
     */
    private TextView priceText = null;

    private OnRockerPullListener pullListener;
    private DataProvider dataProvider;
    /**
     * Raw screen Y of the previous touch event; -1 means none has been seen yet, so the next event
     * seeds it.
     */
    private float lastRawY = -1;
    /**
     * Bottom end of the ball's travel as a top margin; it and both thresholds stay 0 until the
     * runnable posted in onFinishInflate runs after layout.
     */
    private int maxMargin = 0;
    private int topThreshold = 0;//上面的阈值，越过后topHandle变成不可见
    private int bottomThreshold = 0;//下面的阈值，越过后bottomHandle变成可见
    /**
     * Margin captured on ACTION_DOWN and compared with the margin at release to decide whether a
     * pull happened.
     */
    private int startMargin = 0;

    /**
     * 拉臂回复的时候的动画
     */
    private Handler handler = new Handler() {
        // Each step is 9.8 × (sin(angle) + 2.5), where the angle runs from 210° at margin 0 to
        // 330° at maxMargin and is cut to whole degrees. Steps are therefore about 19 px near
        // either end and 14 px in the middle; at margin 0, sin 210° = -0.5, so 9.8 × 2.0 = 19.6
        // truncates to 19.
        @Override
        public void handleMessage(Message msg) {
            {
                if (1 == msg.what) {
                    // Removing queued steps first keeps a single animation chain running even if
                    // message 1 is sent again while one is pending.
                    removeMessages(1);
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) ballView.getLayoutParams();
                    int margin = layoutParams.topMargin;
                    // Only a ball strictly between the ends moves; at margin 0 the chain simply
                    // stops.
                    if (margin > 0 && margin < maxMargin) {
                        // Above the midpoint the step is negative, so the ball rises to the top;
                        // at or past it the step is positive, so the ball sinks to the bottom.
                        // With maxMargin 100, margin 40 moves up and margin 50 moves down.
                        int newMargin = margin < (maxMargin / 2) ? ((int) (margin + (-14.0 * 0.7f * (Math.sin(Math.toRadians((int) (210 + 120 * ((float)margin) / maxMargin))) + 2.5))))
                                : (int) (margin + (14.0 * 0.7f * (Math.sin(Math.toRadians((int) (210 + 120 * ((float)margin) / maxMargin))) + 2.5)));
                        // Clamping lands the ball exactly on 0 or maxMargin, which is what lets
                        // the end checks stop the loop.
                        newMargin = Math.max(0, newMargin);
                        newMargin = Math.min(maxMargin, newMargin);

                        //调整手柄的摆设
                        CorrectImageShow(margin, newMargin);
                        layoutParams.topMargin = newMargin;
                        ballView.setLayoutParams(layoutParams);

                        //继续发消息执行动画，直到回到初始位置
                        sendEmptyMessageDelayed(1, 50);

                    } else if (margin >= maxMargin) {
                        //稍微等一会发送消息，及时矫正图片的显示
                        sendEmptyMessageDelayed(2, 50);
                    }
                } else if (2 == msg.what) {
                    // Message 2 only moves the ball upward and repeats until the margin reaches 0,
                    // giving the final return after the ball has hit the bottom.
                    removeMessages(2);
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) ballView.getLayoutParams();
                    int margin = layoutParams.topMargin;
                    if (margin > 0) {
                        int newMargin = (int) (margin + (-14.0 * 0.7f * (Math.sin(Math.toRadians((int) (210 + 120 * ((float)margin) / maxMargin))) + 2.5)));
                        newMargin = Math.max(0, newMargin);
                        newMargin = Math.min(maxMargin, newMargin);
                        CorrectImageShow(margin, newMargin);
                        layoutParams.topMargin = newMargin;
                        ballView.setLayoutParams(layoutParams);
                        sendEmptyMessageDelayed(2, 50);
                    }
                } else if (3 == msg.what) {
                    // Message 3, started by releaseRocker, drives the ball down from wherever it
                    // is to maxMargin without a touch, then hands off to message 2.
                    removeMessages(3);
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) ballView.getLayoutParams();
                    int margin = layoutParams.topMargin;

                    if (margin < maxMargin) {
                        int newMargin = (int) (margin + (14.0 * 0.7f * (Math.sin(Math.toRadians((int) (210 + 120 * ((float)margin) / maxMargin))) + 2.5)));
                        newMargin = Math.max(0, newMargin);
                        newMargin = Math.min(maxMargin, newMargin);
                        CorrectImageShow(margin, newMargin);
                        layoutParams.topMargin = newMargin;
                        ballView.setLayoutParams(layoutParams);
                        sendEmptyMessageDelayed(3, 50);
                    } else if (margin >= maxMargin) {
                        sendEmptyMessageDelayed(2, 50);
                    }
                }
            }
        }
    };

    public SlotRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlotRockerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are found by id, so the inflated layout must contain all five; the theme
        // methods and the touch handling rely on these fields.
        ballView = (ImageView) findViewById(R.id.rocker_ball);
        topHandle = (ImageView) findViewById(R.id.rocker_top_handle);
        bottomHandle = (ImageView) findViewById(R.id.rocker_bottom_handle);
        bgView = (ImageView) findViewById(R.id.rocker_bg);
        priceText = (TextView) findViewById(R.id.txt_slot_price);

        // Wood is the default look, so the other theme methods are only needed to switch away from
        // it.
        applyWoodTheme();

        // Heights read as 0 before the first layout pass, which is why the track limits are
        // measured in a posted runnable.
        post(new Runnable() {
            @Override
            public void run() {
                int ballHeight = ballView.getHeight();
                int topPadding = topHandle.getPaddingTop();
                int bottomPadding = bottomHandle.getPaddingTop();
                int topHandleHeight = topHandle.getHeight() - topPadding;

                topThreshold = topPadding;
                bottomThreshold = topPadding + topHandleHeight;
                // The track is the top bar (height minus its top padding, plus that padding),
                // twice, plus the bottom bar's top padding, minus the ball height. For example,
                // topPadding 10, bar height 50, bottomPadding 10 and ball 30 give thresholds 10
                // and 60 and maxMargin 10+50+10+50+10-30 = 100.
                maxMargin = topPadding + topHandleHeight + topPadding + topHandleHeight + bottomPadding - ballHeight;
            }
        });

        ballView.setOnTouchListener(touchListener);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging is allowed with no provider, when it is unlocked, or while it reports
            // spinning; the event is consumed in every case because true is returned.
            if (dataProvider == null || !dataProvider.isLocked() || dataProvider.isSpinning()) {
                if (lastRawY == -1) {
                    lastRawY = event.getRawY();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawY = event.getRawY();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ballView
                                .getLayoutParams();
                        startMargin = layoutParams.topMargin;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getRawY();
                        float dy = currentY - lastRawY;
                        lastRawY = event.getRawY();

                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ballView
                                .getLayoutParams();
                        //根据当前的高度来决定滑动的距离
                        int margin = layoutParams1.topMargin;
                        float dm = margin;
                        // The finger delta is scaled by 0.7 × (sin(angle) + 2.5), the same curve
                        // as the animation: a factor of 1.4 near either end and 1.05 at the
                        // midpoint. So a 10 px move at margin 0 shifts the ball 14 px.
                        int newMargin = (int) (margin + ((double) dy * 0.7f * (Math.sin(Math.toRadians((int) (210 + 120 * dm / maxMargin))) + 2.5)));
                        // A move that would leave [0, maxMargin] is dropped whole rather than
                        // clamped, so the ball holds still until the finger's next step fits the
                        // range.
                        if (newMargin >= 0 && newMargin <= maxMargin) {
                            //调整手柄的摆设
                            CorrectImageShow(margin, newMargin);

                            layoutParams1.topMargin = newMargin;
                            ballView.setLayoutParams(layoutParams1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    // Any other action, such as a second pointer, falls through to this release
                    // branch too.
                    default:
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ballView.getLayoutParams();
                        int endMargin = layoutParams2.topMargin;
                        // A pull counts only when the drag started above half and ended at or
                        // below half. With maxMargin 100, start 0 and end 60 fires, while start 60
                        // does not.
                        if (startMargin < (maxMargin / 2) && endMargin >= (maxMargin / 2)) {
                            if (null != pullListener) {
                                pullListener.onPullReleased();
                            }
                        }

                        //统一走这里回弹
                        handler.sendEmptyMessage(1);
                        break;
                }
            }
            return true;
        }
    };

    /**
     * 根据位置矫正图片的显示
     */
    private void CorrectImageShow(int lastMargin, int currentMargin) {
        // First pass reacts to a crossing between the old and new margin; only the first matching
        // branch runs, so a step across both thresholds updates just one bar here.
        if (lastMargin <= topThreshold && currentMargin > topThreshold) {
            topHandle.setVisibility(View.INVISIBLE);
        } else if (lastMargin <= bottomThreshold && currentMargin > bottomThreshold) {
            bottomHandle.setVisibility(View.VISIBLE);
        } else if (lastMargin >= bottomThreshold && currentMargin < bottomThreshold) {
            bottomHandle.setVisibility(View.INVISIBLE);
        } else if (lastMargin >= topThreshold && currentMargin < topThreshold) {
            topHandle.setVisibility(View.VISIBLE);
        }

        // Second pass sets a bar from the new margin alone and catches what the first pass
        // skipped. Moving from 5 to 70 with thresholds 10 and 60, the first pass hides the top bar
        // and this pass shows the bottom bar.
        if (currentMargin > topThreshold && topHandle.getVisibility() != View.INVISIBLE) {
            topHandle.setVisibility(View.INVISIBLE);
        } else if (currentMargin > bottomThreshold && bottomHandle.getVisibility() != View.VISIBLE) {
            bottomHandle.setVisibility(View.VISIBLE);
        } else if (currentMargin < topThreshold && topHandle.getVisibility() != View.VISIBLE) {
            topHandle.setVisibility(View.VISIBLE);
        } else if (currentMargin < bottomThreshold && bottomHandle.getVisibility() != View.INVISIBLE) {
            bottomHandle.setVisibility(View.INVISIBLE);
        }
    }

    public final void setPullListener(OnRockerPullListener pullListener) {
        this.pullListener = pullListener;
    }

    public final void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Fired when a drag crosses from the upper to the lower half, and on every releaseRocker call.
     */
    public interface OnRockerPullListener {
        void onPullReleased();
    }

    /**
     * Checked on each touch; while isLocked is true and isSpinning is false, touches are consumed
     * but the ball does not move.
     */
    public interface DataProvider {
        boolean isLocked();

        boolean isSpinning();
    }

    /**
     * Apply wood theme
     */
    public final void applyWoodTheme() {
        ballView.setImageResource(R.drawable.slot_wood_ball);
        topHandle.setImageResource(R.drawable.slot_wood_bar_inverse);
        bottomHandle.setImageResource(R.drawable.slot_wood_bar);
        bgView.setBackgroundResource(R.drawable.slot_wood_bg);
        // The price text formats the wood hammer's threshold into a string resource; the iron and
        // gold methods follow the same pattern.
        priceText.setText(getContext().getString(R.string.slot_price_wood, Enums.HammerType.WOOD.getThreshold()));
    }

    /**
     * Apply iron theme
     */
    public final void applyIronTheme() {
        ballView.setImageResource(R.drawable.slot_iron_ball);
        topHandle.setImageResource(R.drawable.slot_iron_bar_inverse);
        bottomHandle.setImageResource(R.drawable.slot_iron_bar);
        bgView.setBackgroundResource(R.drawable.slot_iron_bg);
        priceText.setText(getContext().getString(R.string.slot_price_iron, Enums.HammerType.IRON.getThreshold()));
    }

    /**
     * Apply gold theme
     */
    public final void applyGoldTheme() {
        ballView.setImageResource(R.drawable.slot_gold_ball);
        topHandle.setImageResource(R.drawable.slot_gold_bar_inverse);
        bottomHandle.setImageResource(R.drawable.slot_gold_bar);
        bgView.setBackgroundResource(R.drawable.slot_gold_bg);
        priceText.setText(getContext().getString(R.string.slot_price_gold, Enums.HammerType.GOLD.getThreshold()));
    }

    /**
     * Cancels every pending step so a touch spring-back cannot interleave with the scripted pull,
     * then starts the downward run 50 ms later.
     */
    public final void releaseRocker() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 50);
        // The listener is told at once, before the ball moves, and regardless of the DataProvider.
        if (null != pullListener) {
            pullListener.onPullReleased();
        }
    }
}
