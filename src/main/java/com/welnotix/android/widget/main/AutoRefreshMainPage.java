/*
 * Overlays a page that offers a refresh, appearing ten minutes after the last scheduleRefresh
 * call. scheduleRefresh runs when called directly or on a PLAZA_TAB_REFRESH notification while
 * attached. It hides the page and restarts a ten-minute timer on the handler; when the timer fires
 * the page becomes visible, and a tap on the refresh view calls the registered listener. The
 * contentVisible flag gates setVisibility, so the page can only appear through
 * setContentVisible(true).
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * 超时自动刷新提示页面
 *
 */
public class AutoRefreshMainPage extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver {

    /**
     * While false, the setVisibility override forces GONE whatever the caller asks for.
     */
    private boolean contentVisible;
    private OnRefreshListener refreshListener;

    public AutoRefreshMainPage(Context context) {
        super(context, null);
        initView(context);
    }

    public AutoRefreshMainPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public AutoRefreshMainPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.auto_refresh_page_widget, this);
        findViewById(R.id.id_refresh_view).setOnClickListener(this);
        this.contentVisible = false;


        ImageView topCon = (ImageView)findViewById(R.id.id_auto_refresh_bottom_icon);
        // Puts the bottom icon's left edge 15 dp before the middle of the first quarter of the
        // screen width. On a 1080 px wide screen at density 3, that is 1080/4 = 270, half of it
        // 135, minus 45, giving a 90 px margin.
        int defaultwidth = DisplayUtils.getScreenWidth() / 4;
        int centerPoint = defaultwidth / 2;
        int x = centerPoint - DisplayUtils.dpToPx(15);
        RelativeLayout.LayoutParams params = (LayoutParams) topCon.getLayoutParams();
        params.setMargins(x,0,0,0);

        topCon.setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        DataChangeNotification.getInstance().register(IssueKey.PLAZA_TAB_REFRESH, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending timer message keeps the handler from showing the page after the
        // view has left its window.
        handler.removeMessages(0);

        DataChangeNotification.getInstance().unregister(this);
    }

    public final void scheduleRefresh() {
        this.setContentVisible(false);
        // Removing the pending message first makes repeated calls restart the countdown rather
        // than stack timers; 10 * 60 * 1000 ms is ten minutes.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
    }

    public final void setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;
        setVisibility(this.contentVisible ? VISIBLE : GONE);
    }

    public final void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_refresh_view:
                // Without a listener, a tap does nothing.
                if (this.refreshListener != null) {
                    refreshListener.onRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (this.contentVisible) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }

    /**
     * Created during construction, so it runs on the looper of the thread that built the view;
     * message 0 is the refresh timeout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setContentVisible(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.PLAZA_TAB_REFRESH.equals(key)) {
            this.scheduleRefresh();
        }
    }

    public static interface OnRefreshListener {
        public void onRefresh();
    }
}
