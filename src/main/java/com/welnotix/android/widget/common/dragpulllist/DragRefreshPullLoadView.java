/*
 * A vertical layout that holds a header, one scrollable content view (an AdapterView, ScrollView
 * or WebView) and a footer, and drives both pull-down refresh and pull-up load-more by changing
 * the header's top margin. At rest that margin is -headerHeight. Values above it reveal the
 * header, and values below it push the content up to reveal the footer. A touch listener on the
 * content picks the pull direction and updates the header and footer states. On release, a Handler
 * moves the margin 35 px every 50 ms toward its target. A refresh or load cycle ends with
 * finishRefresh or finishLoadMore, or else with message 7, which onRefreshStarted posts to fire
 * after 10 seconds.
 */
package com.welnotix.android.widget.common.dragpulllist;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welnotix.android.R;

/**
 * The header and the footer both receive this class as their OnStartRefreshListener, so entering
 * REFRESHING in either one arms the same timeout.
 */
public class DragRefreshPullLoadView extends LinearLayout implements DragHeaderView.OnStartRefreshListener {

    // the inner view
    View contentView;

    // the header view
    DragHeaderView headerView;

    // the footer view
    PullFooterView footerView;

    // unit: px
    int headerHeight;

    // unit: px
    int footerHeight;

    /**
     * Asked during an upward pull that reaches the threshold, to choose between RELEASE_TO_END and
     * RELEASE_TO_REFRESH. When no provider is set, everything counts as loaded.
     */
    public interface DataProvider {
        boolean isAllLoaded(View view);
    }

    // record y of the motion event
    int lastTouchY = -1;

    // record the pulling direction,-1 is NON,1 is pulling the header down,0 is pulling the footer up
    int pullDirection = -1;

    //pull to refresh descend  enable
    boolean headerEnabled = true;

    //pull to refresh ascend  enable
    boolean footerEnabled = true;

    DataProvider dataProvider;

    /**
     * 监听拉动刷新数据
     */
    public interface OnDragRefreshListener {
    }

    /**
     * 监听加载更多
     */
    public interface OnPullLoadListener {
        /**
         * Called once, when the footer first enters REFRESHING on release, and passed this
         * container.
         */
        void onLoadMoreStarted(View view);
    }

    OnPullLoadListener pullLoadListener;

    /**
     * Used by finishRefresh: true shows request_fail_text and hides no_data_text, and false does
     * the reverse.
     */
    private boolean showNoData = true;
    /**
     * Read from the drpl_emptyViewEnabled attribute, default true. When it is true and the content
     * is an AdapterView, an empty view is attached to it.
     */
    private boolean emptyViewEnabled = true;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 初始化构造方法
     *
     * @param context {@link Context}
     */
    public DragRefreshPullLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragRefreshPullLoadView);
            emptyViewEnabled = typedArray.getBoolean(R.styleable.DragRefreshPullLoadView_drpl_emptyViewEnabled, true);
            typedArray.recycle();
        }
        this.context = context;
        // 仅支持竖直布局
        setOrientation(LinearLayout.VERTICAL);
        headerView = new DragHeaderView(this.context, this);
        // The header has no parent and has not been laid out yet, so it is measured here to get a
        // usable height right away.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // 头视图初始隐藏在顶部之外
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to the height puts the header just above the visible area.
        // For example, a 120 px header gets margin -120; at 0 it is fully shown.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    public final void showAllLoaded() {
        // footerView is created in onFinishInflate, so this works only after inflation has
        // finished.
        footerView.setAllLoaded();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 1 is used because the constructor already added the header at index 0, which makes
        // the first child from XML the second child.
        contentView = getChildAt(1);
        if (null == contentView ||
                !(contentView instanceof AdapterView
                        || contentView instanceof ScrollView
                        || contentView instanceof WebView)) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView or WebView in this layout!"); //$NON-NLS-1$
        }
        if (emptyViewEnabled) {
            if (contentView instanceof AdapterView) {
                // The empty view is added as a child after the content, and the AdapterView
                // switches between the list and this view by itself.
                View face = View.inflate(getContext(), R.layout.drag_pull_empty_view, null);
                addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ((AdapterView<?>) contentView).setEmptyView(face);

                // The retry button is looked up across this layout's tree, and tapping it starts
                // the same refresh as a full pull-down.
                View btnRefresh = findViewById(R.id.request_fail_button);
                btnRefresh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }
        }

        // Returning true during a pull takes the move event away from the content so it does not
        // scroll. Every other case returns false. lastTouchY comes from the ACTION_DOWN that
        // onInterceptTouchEvent records.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // 向下滑动，是正的,反之，是负的
                        int deltaY = y - lastTouchY;
                        int newTopMargin = deltaY + getHeaderTopMargin();
                        // While the header is refreshing, an upward drag may push it back toward
                        // hidden, but never above the -headerHeight rest position.
                        if (deltaY < 0 && getHeaderState() == State.REFRESHING) {
                            if (newTopMargin < -headerHeight) {
                                newTopMargin = -headerHeight;
                            }
                            setHeaderTopMargin(newTopMargin);
                        }
                        // While the footer is loading, a downward drag moves the margin back up,
                        // but never past -headerHeight.
                        if (deltaY > 0 && footerView.getState() == State.REFRESHING) {
                            if (newTopMargin > -headerHeight) {
                                newTopMargin = -headerHeight;
                            }
                            setHeaderTopMargin(newTopMargin);
                        }

                        lastTouchY = y;
                        boolean isPullAble = false;
                        if (null != contentView) {
                            // A margin already away from rest fixes the direction at once: above
                            // rest means keep pulling the header, and below rest means keep
                            // pulling the footer. The content's scroll position is checked only
                            // when the margin is exactly at rest.
                            if (getHeaderTopMargin() > -headerHeight
                                    && getHeaderState() != State.REFRESHING) {
                                pullDirection = 1;
                                isPullAble = true;
                            } else if (getHeaderTopMargin() < -headerHeight && footerView.getState() != State.REFRESHING) {
                                pullDirection = 0;
                                isPullAble = true;
                            } else if (contentView instanceof AdapterView) {
                                AdapterView<?> adapterView = (AdapterView<?>) contentView;
                                // An AdapterView can be pulled down when it has no children, or
                                // when its first item is at position 0 with its top edge not above
                                // the list.
                                if (deltaY > 0) {
                                    View c = adapterView.getChildAt(0);
                                    if (c == null) {
                                        pullDirection = 1;
                                        isPullAble = true;
                                    } else {
                                        if (adapterView.getFirstVisiblePosition() == 0
                                                && c.getTop() >= 0 && headerEnabled
                                                && footerView.getState() != State.REFRESHING) {
                                            pullDirection = 1;
                                            isPullAble = true;
                                        }
                                    }
                                } else if (deltaY < 0) {
                                    // Pulling up needs the last adapter item to be visible with
                                    // its bottom inside this container's height. An empty list
                                    // allows the pull at once.
                                    View c = adapterView.getChildAt(adapterView
                                            .getChildCount() - 1);
                                    if (c == null) {
                                        pullDirection = 0;
                                        isPullAble = true;
                                    } else {
                                        int visiblePosition = adapterView.getLastVisiblePosition();
                                        boolean canPullUp = visiblePosition == adapterView
                                                .getCount() - 1
                                                && c.getBottom() <= DragRefreshPullLoadView.this
                                                .getHeight();
                                        if ((footerEnabled && canPullUp) && getHeaderState() != State.REFRESHING) {
                                            pullDirection = 0;
                                            isPullAble = true;
                                        }
                                    }
                                }
                            } else if (contentView instanceof ScrollView) {
                                ScrollView scrollView = (ScrollView) contentView;
                                View c = scrollView.getChildAt(0);
                                if (c != null) {
                                    // A ScrollView is at the top when scrollY is 0, and at the
                                    // bottom when the child's height is no more than scrollY plus
                                    // this container's height. For example, a 2000 px child, an
                                    // 800 px container and scrollY 1200 give 2000 <= 2000, so it
                                    // can pull up.
                                    if (deltaY > 0
                                            && scrollView.getScrollY() == 0
                                            && headerEnabled && footerView.getState() != State.REFRESHING) {
                                        pullDirection = 1;
                                        isPullAble = true;
                                    } else if (deltaY < 0) {
                                        int measuredHeight = c
                                                .getMeasuredHeight();
                                        int height = DragRefreshPullLoadView.this
                                                .getHeight();
                                        if ((footerEnabled && measuredHeight <= scrollView
                                                .getScrollY() + height) && getHeaderState() != State.REFRESHING) {
                                            pullDirection = 0;
                                            isPullAble = true;
                                        }
                                    }
                                }

                            } else if (contentView instanceof WebView) {
                                WebView webView = (WebView) contentView;
                                // For the WebView, the bottom test compares the WebView's own
                                // measured height with its scrollY plus this container's height.
                                if (deltaY > 0
                                        && webView.getScrollY() == 0
                                        && headerEnabled && footerView.getState() != State.REFRESHING) {
                                    pullDirection = 1;
                                    isPullAble = true;
                                } else if (deltaY < 0) {
                                    int measuredHeight = webView
                                            .getMeasuredHeight();
                                    int height = DragRefreshPullLoadView.this
                                            .getHeight();
                                    if ((footerEnabled && measuredHeight <= webView
                                            .getScrollY() + height) && getHeaderState() != State.REFRESHING) {
                                        pullDirection = 0;
                                        isPullAble = true;
                                    }
                                }
                            }
                        }

                        if (isPullAble) {
                            if (pullDirection == 1 && headerEnabled) {
                                //下拉
                                if (deltaY > 0) {
                                    // Downward finger motion is halved for resistance. The cast
                                    // back to int truncates, so 31 px moves the header 15 px.
                                    // Upward motion while pulling down is applied in full.
                                    deltaY *= 0.5f;
                                }

                                // The margin after clamping picks the state: 0 or more means the
                                // header is fully shown, so the state goes from PULL_TO_REFRESH to
                                // RELEASE_TO_REFRESH. A margin between -headerHeight and 0 means
                                // partly shown.
                                int headerTopMargin = moveHeader(deltaY);
                                if (headerTopMargin >= 0 && headerView.getState() == State.PULL_TO_REFRESH) {
                                    setHeaderState(State.RELEASE_TO_REFRESH);
                                } else if (headerTopMargin < 0 && headerTopMargin > -headerHeight && (headerView.getState() == State.NORMAL || headerView.getState() == State.RELEASE_TO_REFRESH)) {
                                    setHeaderState(State.PULL_TO_REFRESH);
                                }
                            } else if (pullDirection == 0 && footerEnabled) {
                                //上拉
                                if (deltaY < 0) {
                                    deltaY *= 0.5f;
                                }
                                int moveX = moveHeader(deltaY);
                                // The footer counts as fully shown when the margin reaches
                                // -(headerHeight + footerHeight). For example, a 120 px header and
                                // a 100 px footer give a threshold of -220.
                                if (Math.abs(moveX) >= (headerHeight + footerHeight) && (footerView.getState() == State.PULL_TO_REFRESH || footerView.getState() == State.RELEASE_TO_END)) {
                                    boolean dataProviderAllLoaded = true;
                                    if (dataProvider != null) {
                                        dataProviderAllLoaded = dataProvider.isAllLoaded(DragRefreshPullLoadView.this);
                                    }
                                    if (dataProviderAllLoaded) {
                                        setFooterState(State.RELEASE_TO_END);
                                    } else {
                                        setFooterState(State.RELEASE_TO_REFRESH);
                                    }
                                } else if (Math.abs(moveX) < (headerHeight + footerHeight) && (footerView.getState() == State.NORMAL || footerView.getState() == State.RELEASE_TO_REFRESH)) {
                                    setFooterState(State.PULL_TO_REFRESH);
                                }
                            }
                            // The event is consumed so the content does not also scroll by the
                            // same delta.
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        int topMargin = getHeaderTopMargin();
                        if (pullDirection == 1 && headerEnabled) {
                            if (topMargin >= 0) {
                                // 开始刷新
                                handler.sendMessage(Message.obtain(handler, 1));
                                if (headerView.getState() != State.REFRESHING) {
                                    setHeaderState(State.REFRESHING);
                                }
                            } else {
                                // 还没有执行刷新，重新隐藏
                                handler.sendMessage(Message.obtain(handler, 2));
                            }
                        } else if (pullDirection == 0 && footerEnabled) {
                            // In RELEASE_TO_END nothing is loaded. The footer just slides away and
                            // returns to NORMAL through message 6.
                            if (footerView.getState() == State.RELEASE_TO_END) {
                                finishLoadMore();
                            } else {
                                if (Math.abs(topMargin) >= (headerHeight + footerHeight)) {
                                    // Message 4 settles the margin at -(headerHeight +
                                    // footerHeight) so the footer stays on screen. The listener is
                                    // notified only on the first move into REFRESHING.
                                    handler.sendMessage(Message.obtain(handler, 4));
                                    if (footerView.getState() != State.REFRESHING) {
                                        setFooterState(State.REFRESHING);
                                        if (null != pullLoadListener) {
                                            pullLoadListener.onLoadMoreStarted(DragRefreshPullLoadView.this);
                                        }
                                    }
                                } else {
                                    handler.sendMessage(Message.obtain(handler, 5));
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // The footer is added last so it sits after the content, and it is measured first so
        // footerHeight is known for the pull thresholds.
        footerView = new PullFooterView(context, this);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        // 设定布局参数
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, footerView.getMeasuredHeight());
        addView(footerView, params);
        if (getChildCount() < 3) {
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
    }

    public final void disableHeaderRefresh() {
        // This also makes refresh() do nothing, including the refresh started from the empty
        // view's retry button.
        headerEnabled = false;
    }

    public final void enableFooterRefresh() {
        footerEnabled = true;
        footerView.setVisibility(footerEnabled ? VISIBLE : GONE);
    }

    /**
     * 由于getWidth()和getHeight()都等于0, 需要手动判断getMeasuredWidth()和getMeasuredHeight()
     *
     * @param view {@link View}
     */
    private static void measureView(View view) {

        // The height is measured UNSPECIFIED unless the params give a positive fixed height, which
        // yields the content's natural height. This works before the view has a parent, when
        // getHeight would still be 0.
        ViewGroup.LayoutParams p = view.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * This never intercepts the touch. It only records the ACTION_DOWN Y for the content's touch
     * listener to compute its first delta from.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 首先拦截down事件,记录y坐标
                lastTouchY = y;
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * 设定头视图状态
     *
     * @param state {@link DragRefreshPullLoadView.State}
     */
    private void setHeaderState(State state) {
        headerView.setState(state);
        // When a refresh starts, the no-data and failure texts in the empty view are hidden.
        if (state == State.REFRESHING && contentView instanceof AdapterView) {
            View noData = findViewById(R.id.no_data_text);
            View requestFail = findViewById(R.id.request_fail_text);
            if (noData != null) {
                noData.setVisibility(View.GONE);
            }
            if (requestFail != null) {
                requestFail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设定底部加载状态
     *
     * @param state {@link DragRefreshPullLoadView.State}
     */
    private void setFooterState(State state) {
        footerView.setState(state);
    }

    /**
     * The move is clamped against the rest position by direction: a header pull cannot go above
     * hidden, and a footer pull cannot come back down past it. For example, with a 120 px header
     * at margin -110 and a -20 move, -130 is rejected and -110 is returned.
     */
    private int moveHeader(int move) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        // 下拉头视图时不能上移超过隐藏位置，上拉底部时不能下移超过隐藏位置
        float newYTranslation = lp.topMargin + move;
        if (move < 0 && pullDirection == 1 && newYTranslation < -headerHeight) {
            return lp.topMargin;
        }

        if (move > 0 && pullDirection == 0 && newYTranslation > -headerHeight) {
            return lp.topMargin;
        }
        // 头视图还可以继续移动
        lp.topMargin = (int) newYTranslation;
        headerView.setLayoutParams(lp);
        invalidate();
        return lp.topMargin;
    }

    /**
     * 设定头视图的topMargin
     *
     * @param margin top margin
     */
    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.topMargin = margin;
        headerView.setLayoutParams(lp);
        invalidate();
    }

    /**
     * 开始自动刷新
     */
    public final void refresh() {
        if (headerEnabled) {
            // This jumps to margin 0 without animation. Entering REFRESHING then fires
            // onRefreshStarted, which arms the 10 second timeout.
            setHeaderTopMargin(0);
            setHeaderState(State.REFRESHING);
        }
    }

    /**
     * 刷新完成
     */
    public final void finishRefresh() {
        // This cancels the timeout and starts message 3, which slides the header up and sets it to
        // NORMAL once it is hidden. %tR formats the time as 24-hour HH:MM, for example 14:05.
        handler.removeMessages(7);
        handler.sendMessage(Message.obtain(handler, 3));
        // 更新刷新时间
        headerView.setUpdatedAt(getContext().getString(R.string.last_refresh_time)
                + String.format("%tR", System.currentTimeMillis()));
        if (contentView instanceof AdapterView) {

            View noData = findViewById(R.id.no_data_text);
            View requestFail = findViewById(R.id.request_fail_text);
            if (requestFail != null) {
                requestFail.setVisibility(showNoData ? View.VISIBLE : View.GONE);
            }
            if (noData != null) {
                noData.setVisibility(!showNoData ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 加载数据完成
     */
    public final void finishLoadMore() {
        // This cancels the timeout and starts message 6, which slides the footer away and then
        // resets it to NORMAL.
        handler.removeMessages(7);
        handler.sendMessage(Message.obtain(handler, 6));
    }

    /**
     * the handler use to refresh the head view
     */
    Handler handler = new Handler() {

        // Messages 1 to 6 each step the margin 35 px toward their target, then re-post themselves
        // after 50 ms. Pending copies are removed first, so each kind of message has only one loop
        // running. For example, message 1 from 100 goes to 65, then 30, then 0.
        @Override
        public void handleMessage(Message msg) {
            int topMargin = getHeaderTopMargin();
            int what = msg.what;
            switch (what) {
                case 1:
                    if (topMargin > 0) {
                        topMargin -= 35;
                        if (topMargin < 0) {
                            topMargin = 0;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(1);
                        handler.sendMessageDelayed(Message.obtain(handler, 1), 50);
                    }

                    break;

                case 2:
                    if (topMargin > -headerHeight) {
                        topMargin -= 35;
                        if (topMargin < -headerHeight) {
                            topMargin = -headerHeight;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(2);
                        handler.sendMessageDelayed(Message.obtain(handler, 2), 50);
                    }
                    break;

                case 3:
                    // Message 3 moves the margin the same way as message 2. In addition, it resets
                    // the header to NORMAL once the margin reaches rest.
                    if (topMargin > -headerHeight) {
                        topMargin -= 35;
                        if (topMargin < -headerHeight) {
                            topMargin = -headerHeight;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(3);
                        handler.sendMessageDelayed(Message.obtain(handler, 3), 50);
                    } else {
                        setHeaderState(State.NORMAL);
                    }
                    break;
                case 4:
                    // The margin moves up from below toward -offset. For example, with an offset
                    // of 220 it goes from -300 to -265, then -230, then -220.
                    int offset = headerHeight + footerHeight;
                    if (topMargin < -offset) {
                        topMargin += 35;
                        if (topMargin > -offset) {
                            topMargin = -offset;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(4);
                        handler.sendMessageDelayed(Message.obtain(handler, 4), 50);
                    }
                    break;
                case 5:
                    if (topMargin < -headerHeight) {
                        topMargin += 35;
                        if (topMargin > -headerHeight) {
                            topMargin = -headerHeight;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(5);
                        handler.sendMessageDelayed(Message.obtain(handler, 5), 50);
                    }
                    break;
                case 6:
                    if (topMargin < -headerHeight) {
                        topMargin += 35;
                        if (topMargin > -headerHeight) {
                            topMargin = -headerHeight;
                        }
                        setHeaderTopMargin(topMargin);
                        handler.removeMessages(6);
                        handler.sendMessageDelayed(Message.obtain(handler, 6), 50);
                    } else {
                        setFooterState(State.NORMAL);
                    }
                    break;
                case 7:
                    // This is the 10 second timeout. It ends whichever part is refreshing, and it
                    // checks the header first.
                    handler.removeMessages(7);
                    if (getHeaderState() == State.REFRESHING) {
                        finishRefresh();
                    } else if (footerView.getState() == State.REFRESHING) {
                        finishLoadMore();
                    }
                    break;
            }
        }

    };

    /**
     * 获取头视图的topMargin
     */
    final int getHeaderTopMargin() {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        return lp.topMargin;
    }

    public final void setOnPullLoadListener(OnPullLoadListener pullLoadListener) {
        if (null == pullLoadListener) {
            // A null listener throws, so a set listener is never cleared this way.
            throw new IllegalArgumentException("OnPullLoadListener can not be null"); //$NON-NLS-1$
        }
        this.pullLoadListener = pullLoadListener;
    }

    public final void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public final State getHeaderState() {
        return headerView.getState();
    }

    @Override
    public final void onRefreshStarted() {
        // Each REFRESHING entry posts another timeout. finishRefresh and finishLoadMore remove all
        // pending ones.
        handler.sendMessageDelayed(Message.obtain(handler, 7), 10000);
    }

    public final void setShowNoData(boolean isShow) {
        showNoData = isShow;
    }

    public enum State {
        NORMAL,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        /**
         * Only the footer is ever put into this state. The touch listener uses it to skip loading
         * when the DataProvider reports that everything is loaded.
         */
        RELEASE_TO_END
    }
}
