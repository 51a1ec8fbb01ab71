/*
 * Shows a small popup with two barrage options above an anchor view and reports the choice through
 * a listener. The constructor inflates the layout and routes both option views to this class's
 * click handler. A caller registers an OnSelectBarrageListener with setListener and then calls
 * showAtAnchor. onClick turns each click into a BarrageType before passing it on.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * 弹幕菜单
 */
public class BarrageMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Each barrage type carries a fixed integer read through getValue; onClick here emits only
     * COM_BARRAGE or LOVE_GROUP_BARRAGE.
     */
    public enum BarrageType {
        COM_BARRAGE(3), LOVE_GROUP_BARRAGE(2), MESSAGE(0);

        private int value;

        BarrageType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    private Context mContext;
    private OnSelectBarrageListener listener;
    private View mContentView;

    public BarrageMenu(Context context) {
        super(context);
        mContext = context;
        mContentView = View.inflate(mContext, R.layout.barrage_menu, null);
        mContentView.findViewById(R.id.love_group_barrage).setOnClickListener(this);
        mContentView.findViewById(R.id.common_barrage).setOnClickListener(this);
        setContentView(mContentView);
        // Focusable lets the popup take key and touch focus, and INPUT_METHOD_NOT_NEEDED keeps the
        // soft keyboard from interacting with it.
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // 设置触摸外部可以关闭PopupWindow
        setOutsideTouchable(true);
    }

    public final void showAtAnchor(View v) {
        int paddingBottom = 10;
        // The content is measured with the screen size as an upper bound so its real size is known
        // before showing. The anchor's measured size is read as is, so the anchor must already
        // have been laid out.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(),
                        View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(),
                        View.MeasureSpec.AT_MOST));

        int popupHeight = mContentView.getMeasuredHeight();
        int popupWidth = mContentView.getMeasuredWidth();
        int buttonWidth = v.getMeasuredWidth();
        int buttonHeight = v.getMeasuredHeight();

        // showAsDropDown places the popup's left edge at the anchor's left edge and below it by
        // default. ex lines up the right edges, and ey lifts the popup above the anchor with a
        // 10-pixel gap; e.g. a 100x40 anchor and a 300x200 popup give ex = -200 and ey = -250.
        int ex = buttonWidth - popupWidth;
        int ey = -(buttonHeight + popupHeight + paddingBottom);
        this.setWidth(popupWidth);
        this.setHeight(popupHeight);
        this.showAsDropDown(v, ex, ey);
    }

    @Override
    public void onClick(View v) {
        // A click does nothing until a listener has been set.
        if (v.getId() == R.id.common_barrage) {
            if (listener != null) {
                listener.onBarrageSelected(BarrageType.COM_BARRAGE);
            }
        } else if (v.getId() == R.id.love_group_barrage) {
            if (listener != null) {
                listener.onBarrageSelected(BarrageType.LOVE_GROUP_BARRAGE);
            }
        }
    }

    public final void setListener(OnSelectBarrageListener listener) {
        this.listener = listener;
    }

    public interface OnSelectBarrageListener {
        void onBarrageSelected(BarrageType barrageType);
    }
}
