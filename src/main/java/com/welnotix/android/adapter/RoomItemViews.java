package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

/**
 * 广场推荐区里的一个房间格子：封面（宽高比可调）、左上角标签、底部的昵称和观众数。格子的视图在代码里建好，
 * 加到给定的容器中。
 */
public class RoomItemViews {

    private final FrameLayout itemView;
    private final ImageView coverView;
    private final RoundTextView tagView;
    private final TextView nameView;
    private final TextView visitorView;
    private float ratio = 1f;
    private boolean live;

    public RoomItemViews(ViewGroup container) {
        Context context = container.getContext();
        itemView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 高度 = 宽度 / 宽高比。
                int width = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
            }
        };
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tagView = new RoundTextView(context);
        tagView.setTextColor(Color.WHITE);
        int padding = DisplayUtils.dpToPx(4);
        tagView.setPadding(padding, 0, padding, 0);
        itemView.addView(tagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine();
        bottom.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        visitorView = new TextView(context);
        visitorView.setTextColor(Color.WHITE);
        visitorView.setSingleLine();
        bottom.addView(visitorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 没有绑定房间之前不显示。
        itemView.setVisibility(View.INVISIBLE);
        container.addView(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public RoundTextView getTagView() {
        return tagView;
    }

    /** 宽高比（宽 / 高）。 */
    public void setRatio(float ratio) {
        if (ratio > 0 && ratio != this.ratio) {
            this.ratio = ratio;
            itemView.requestLayout();
        }
    }

    /** 休息中的房间不显示观众数。 */
    public void setLive(boolean live) {
        this.live = live;
        visitorView.setVisibility(live ? View.VISIBLE : View.GONE);
    }

    public void setVisitorCount(String visitorCount) {
        visitorView.setText(visitorCount);
    }

    public void setNickName(String nickName) {
        nameView.setText(nickName);
    }

    /** 昵称和观众数合成一行显示在昵称处。 */
    public void setNameAndVisitorCount(String nickName, String visitorCount) {
        nameView.setText(live ? nickName + "  " + visitorCount : nickName);
        visitorView.setVisibility(View.GONE);
    }

    /** 在容器里建 count 个格子，容器若是 LinearLayout 则平分宽度。 */
    static RoomItemViews[] addAll(View container, int count) {
        ViewGroup group = (ViewGroup) container;
        RoomItemViews[] items = new RoomItemViews[count];
        for (int i = 0; i < count; i++) {
            items[i] = new RoomItemViews(group);
            if (group instanceof LinearLayout) {
                items[i].itemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return items;
    }
}
