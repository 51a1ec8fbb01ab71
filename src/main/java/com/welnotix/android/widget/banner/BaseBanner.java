package com.welnotix.android.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welnotix.android.cloudapi.result.DataListResult;

/**
 * Pager of items E taken from a DataListResult, with an indicator at the bottom and timed
 * scrolling. Subclasses make the item views and the indicator. T is the concrete subclass so
 * setters can return it.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    private static final int MSG_SCROLL = 1;

    /**
     * Time each item stays before the next one is shown.
     */
    private static final long SCROLL_PERIOD = 5000L;

    protected Context context;
    protected DisplayMetrics displayMetrics;
    protected DataListResult<E> dataSource;
    protected int currentPosition;
    protected int lastPosition;
    protected ViewPager viewPager;

    private View indicatorView;
    private boolean indicatorHidden;
    private boolean autoScrollEnabled = true;
    private boolean scrolling;

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_SCROLL == msg.what) {
                int count = getItemCount();
                if (scrolling && autoScrollEnabled && count > 1) {
                    viewPager.setCurrentItem((currentPosition + 1) % count, true);
                    sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_PERIOD);
                }
            }
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPosition = currentPosition;
                currentPosition = position;
                setCurrentIndicator(position);
                onBannerChanged();
            }
        });
    }

    /**
     * 创建每一页的视图
     */
    public abstract View getItemView(int position);

    /**
     * 创建指示器
     */
    public abstract View onCreateIndicator();

    /**
     * 设置当前指示器位置
     */
    public abstract void setCurrentIndicator(int position);

    /**
     * 当前显示的条目变化后调用
     */
    public abstract void onBannerChanged();

    /**
     * Shows the given items from the first one, rebuilding the pages and the indicator.
     */
    public T setSource(DataListResult<E> source) {
        this.dataSource = source;
        currentPosition = 0;
        lastPosition = 0;
        viewPager.setAdapter(new InnerAdapter());
        if (indicatorView != null) {
            removeView(indicatorView);
            indicatorView = null;
        }
        if (getItemCount() > 0) {
            indicatorView = onCreateIndicator();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = dp2px(8);
            addView(indicatorView, params);
            indicatorView.setVisibility(indicatorHidden ? GONE : VISIBLE);
        }
        onBannerChanged();
        return (T) this;
    }

    public final void hideIndicator() {
        indicatorHidden = true;
        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * Starts timed scrolling. A single item does not scroll.
     */
    public final void startScroll() {
        stopScroll();
        if (getItemCount() > 1) {
            scrolling = true;
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_PERIOD);
        }
    }

    public final void stopScroll() {
        scrolling = false;
        scrollHandler.removeMessages(MSG_SCROLL);
    }

    /**
     * Pauses or resumes timed scrolling without forgetting that it was started.
     */
    public final void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
        scrollHandler.removeMessages(MSG_SCROLL);
        if (enabled && scrolling) {
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_PERIOD);
        }
    }

    /**
     * Stops scrolling and drops every pending message. Call when the owner's view goes away.
     */
    public void release() {
        stopScroll();
        scrollHandler.removeCallbacksAndMessages(null);
    }

    protected int getItemCount() {
        return dataSource == null ? 0 : dataSource.getDataList().size();
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollHandler.removeMessages(MSG_SCROLL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling && autoScrollEnabled && getItemCount() > 1) {
            scrollHandler.removeMessages(MSG_SCROLL);
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_PERIOD);
        }
    }

    private class InnerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getItemView(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
