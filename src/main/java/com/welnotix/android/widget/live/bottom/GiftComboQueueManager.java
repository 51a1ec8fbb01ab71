package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.GiftComRelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows gift combos in a GiftComboQueueLayout: at most MAX_ROWS rows, one per sender and gift.
 * A gift from a sender who already has a row for the same gift adds to that row's count and
 * keeps it on screen; a row leaves SHOW_TIME ms after its last gift, and waiting gifts take the
 * free place in arrival order.
 */
public class GiftComboQueueManager {

    private static final int MAX_ROWS = 2;
    private static final long SHOW_TIME = 3000;

    private final Context context;
    private final LinearLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ComboRow> rows = new ArrayList<ComboRow>();
    private final LinkedList<ComboRow> waiting = new LinkedList<ComboRow>();

    public GiftComboQueueManager(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public void addGift(Message.SendGiftModel model) {
        if (model == null || model.getData() == null || model.getData().getFrom() == null
                || model.getData().getGift() == null) {
            return;
        }
        long fromId = model.getData().getFrom().getId();
        long giftId = model.getData().getGift().getId();
        long count = Math.max(1, model.getData().getGift().getCount());

        for (ComboRow row : rows) {
            if (row.fromId == fromId && row.giftId == giftId) {
                row.total += count;
                row.update(true);
                row.scheduleRemove();
                return;
            }
        }
        for (ComboRow row : waiting) {
            if (row.fromId == fromId && row.giftId == giftId) {
                row.total += count;
                return;
            }
        }
        ComboRow row = new ComboRow(fromId, giftId, model.getData().getFrom().getNickName(),
                model.getData().getGift().getName(), count);
        if (rows.size() < MAX_ROWS) {
            show(row);
        } else {
            waiting.add(row);
        }
    }

    /**
     * Removes every row and drops the waiting gifts.
     */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        for (Iterator<ComboRow> it = rows.iterator(); it.hasNext(); ) {
            container.removeView(it.next().view);
            it.remove();
        }
    }

    private void show(ComboRow row) {
        rows.add(row);
        row.build();
        container.addView(row.view);
        row.update(false);
        row.scheduleRemove();
    }

    private void remove(ComboRow row) {
        rows.remove(row);
        container.removeView(row.view);
        if (!waiting.isEmpty()) {
            show(waiting.poll());
        }
    }

    private class ComboRow implements Runnable {
        final long fromId;
        final long giftId;
        final String nickName;
        final String giftName;
        long total;
        LinearLayout view;
        TextView text;
        GiftComRelativeLayout number;

        ComboRow(long fromId, long giftId, String nickName, String giftName, long total) {
            this.fromId = fromId;
            this.giftId = giftId;
            this.nickName = nickName;
            this.giftName = giftName;
            this.total = total;
        }

        void build() {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayUtils.dpToPx(4);
            view.setPadding(padding, padding, padding, padding);
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(nickName + " 送 " + giftName);
            view.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            number = new GiftComRelativeLayout(context, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DisplayUtils.dpToPx(6);
            view.addView(number, params);
        }

        void update(boolean animate) {
            number.setNumber(total, true);
            if (animate) {
                number.playScaleAnimation(null);
            }
        }

        void scheduleRemove() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, SHOW_TIME);
        }

        @Override
        public void run() {
            remove(this);
        }
    }
}
