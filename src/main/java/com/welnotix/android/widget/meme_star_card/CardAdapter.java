package com.welnotix.android.widget.meme_star_card;

import android.graphics.Rect;
import android.view.View;

/**
 * {@link MemeStarCardView} 的数据：项目数、把第 pos 项绑定到卡片视图、卡片在视图中的有效区域。
 */
public abstract class CardAdapter {

    private MemeStarCardView cardView;

    public abstract int getItemCount();

    public abstract void bindItem(View view, int pos);

    /** 卡片可拖动的区域（父视图坐标）。 */
    public abstract Rect getCardRect(View view);

    void attach(MemeStarCardView cardView) {
        this.cardView = cardView;
    }

    /** 数据变了：卡片视图重新绑定当前的卡片。 */
    public void notifyDataChanged() {
        if (cardView != null) {
            cardView.refreshCards();
        }
    }
}
