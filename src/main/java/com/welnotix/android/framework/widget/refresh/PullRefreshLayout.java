package com.welnotix.android.framework.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-down-to-refresh container: the support library's SwipeRefreshLayout, with its
 * listener under the app's name.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /**
     * Called when the user pulled far enough to refresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
