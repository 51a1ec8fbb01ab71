/*
 * Wraps a view as an action-bar button. The constructor hooks the view's click listener and
 * forwards each click, passing the Action itself, to the OnActionClickListener set at that moment.
 * setShown ties the view's visibility and enabled state together.
 */
package com.welnotix.android.activity.base;

import android.view.View;

public class Action<T extends View> {
    private T view;

    private OnActionClickListener clickListener;

    private boolean enabled = true;

    protected Action(T view) {
        this.view = view;

        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction; while none is set, clicks are ignored.
                if (clickListener != null) {
                    clickListener.onClick(Action.this);
                }
            }
        });
    }

    /**
     * 显示
     */
    public final void show() {
        setShown(true);
    }

    /**
     * 显示/隐藏
     */
    public final void setShown(boolean value) {
        view.setVisibility(value ? View.VISIBLE : View.GONE);
        // A hidden action is also disabled, so a GONE view cannot receive clicks.
        view.setEnabled(enabled & value);
    }

    /**
     * 设置OnActionClickListener
     */
    public final void setOnActionClickListener(OnActionClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * 返回View
     */
    public final T getView() {
        return view;
    }


}
