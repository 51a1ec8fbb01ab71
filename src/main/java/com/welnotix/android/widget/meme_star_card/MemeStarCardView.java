package com.welnotix.android.widget.meme_star_card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 叠放的卡片：布局里写在本视图中的子视图就是卡片，最上面（最后一个）显示当前项，下面几张依次显示后面的项。
 * 把最上面的卡片左右拖出一段距离松手，就换到下一项并通知 {@link CardSwitchListener}。
 */
public class MemeStarCardView extends FrameLayout {

    public interface CardSwitchListener {
        void onShow(int index);
    }

    private CardAdapter adapter;
    private CardSwitchListener cardSwitchListener;
    private int visibleCardCount = 3;
    private int currentIndex;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MemeStarCardView(Context context) {
        this(context, null);
    }

    public MemeStarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        cardSwitchListener = listener;
    }

    /** 同时显示的卡片数（不超过布局里的卡片数）。 */
    public void setVisibleCardCount(int count) {
        visibleCardCount = Math.max(1, count);
    }

    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        currentIndex = 0;
        refreshCards();
    }

    /** 按当前位置重新绑定各张卡片。 */
    public void refreshCards() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        int cards = getChildCount();
        for (int i = 0; i < cards; i++) {
            View card = getChildAt(i);
            // 最上面的卡片（最后一个子视图）显示当前项。
            int offset = cards - 1 - i;
            card.setTranslationX(0);
            if (offset < visibleCardCount && currentIndex + offset < count) {
                card.setVisibility(VISIBLE);
                adapter.bindItem(card, currentIndex + offset);
            } else {
                card.setVisibility(INVISIBLE);
            }
        }
        if (cardSwitchListener != null && count > 0) {
            cardSwitchListener.onShow(currentIndex);
        }
    }

    private View getTopCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View top = getTopCard();
                if (top != null && adapter != null && Math.abs(ev.getX() - downX) > touchSlop) {
                    Rect rect = adapter.getCardRect(top);
                    dragging = rect.contains((int) downX, (int) downY);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopCard();
        if (top == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖出卡片宽度的三分之一以上才换到下一张。
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(top.getTranslationX()) > top.getWidth() / 3f && adapter != null
                        && currentIndex + 1 < adapter.getItemCount()) {
                    currentIndex++;
                }
                dragging = false;
                refreshCards();
                return true;
            default:
                return true;
        }
    }
}
