/*
 * Base view group for adapter-backed lists. It holds the selected position, the item count and the
 * item click listeners for its subclasses. All public add and remove child methods throw, and
 * saved state covers only this view. Focus requests are remembered but applied only while the
 * adapter has items. updateEmptyStatus re-applies those requests and, when an empty view is
 * present, swaps visibility between it and this view. AdapterDataSetObserver runs on adapter
 * notifications: it updates the counts, calls updateEmptyStatus and requests a new layout.
 */
package com.welnotix.android.widget.common.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 一个显示适配器项目的视图。
 */
public abstract class ZrcAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Both selection fields start at 0, and getSelectedPosition returns selectedPosition
     * unchanged.
     */
    int selectedPosition = 0;
    int oldSelectedPosition = 0;

    private View emptyView;

    /**
     * Item count read from the adapter at the last data change, or 0 after an invalidation;
     * canAnimate reads it.
     */
    int itemCount;

    /**
     * Focus requests are kept apart from the focus actually applied, so they can be applied again
     * once the adapter gains items.
     */
    private boolean focusableRequested;
	private boolean focusableInTouchModeRequested;

    /**
     * The observer sets this to true on every change and every invalidation, so the next layout
     * can tell that the data moved.
     */
    boolean dataChanged;

	boolean blockLayoutRequests = false;

    /**
     * Count before the latest change, saved by the observer just before itemCount is overwritten.
     */
    int previousItemCount;

	boolean inLayout = false;

    ZrcListView.OnItemClickListener onItemClickListener;

    ZrcListView.OnItemLongClickListener onItemLongClickListener;

    public ZrcAdapterView(Context context) {
        super(context);
    }

    public ZrcAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZrcAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 注册一个回调，在“点击”是执行的ZrcAdapterView.。
     *
     * @param listener 用来通知项目点击
     */
    public void setOnItemClickListener(ZrcListView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Plays the click sound and calls the listener only when one is set, and returns whether it
     * did. The callback receives this view cast to ZrcListView, so a listener can only be called
     * on an instance of that subclass.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;

        if (onItemClickListener != null) {
	        playSoundEffect(SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick((ZrcListView) this, view, position, id);
            handled = true;
        }

        return handled;
    }

    /**
     * 注册一个回调，在长按项目时执行。
     *
     * @param listener
     *            要执行的回调
     */
    public void setOnItemLongClickListener(ZrcListView.OnItemLongClickListener listener) {
        // Long presses reach the listener only while the view is long-clickable, so that is
        // switched on here.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        onItemLongClickListener = listener;
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void addView(View child) {
        // Children come from the adapter, so every direct add or remove call on this view throws.
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void removeView(View child) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@link ZrcAdapterView} 不支持子视图
     */
    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state and skips its item views; the restore method below
        // mirrors this.
        dispatchFreezeSelfOnly(container);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * 返回当前选定的位置。
     *
     * @return 当前选择的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 返回当前的适配器。
     *
     * @return 当前的适配器
     */
    public abstract T getAdapter();

    @Override
    public void setFocusable(boolean focusable) {
        final Adapter adapter = getAdapter();
        // A null adapter or a count of zero counts as empty.
        final boolean empty = adapter == null || adapter.getCount() == 0;

        // The request is stored before anything is applied. Turning focus off also drops the
        // touch-mode request. For example, setFocusable(true) on an empty list applies false, but
        // a later onChanged with 3 items applies true through updateEmptyStatus.
        focusableRequested = focusable;
        if (!focusable) {
	        focusableInTouchModeRequested = false;
        }

        super.setFocusable(focusable && !empty);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        final Adapter adapter = getAdapter();
        final boolean empty = adapter == null || adapter.getCount() == 0;

	    focusableInTouchModeRequested = focusable;
        // A touch-mode request also records a plain focus request.
        if (focusable) {
	        focusableRequested = true;
        }

        super.setFocusableInTouchMode(focusable && !empty);
    }

    final void updateEmptyStatus() {
        final Adapter adapter = getAdapter();
        final boolean empty = adapter == null || adapter.getCount() == 0;

        // Calls super directly, not the overrides, so the stored requests are applied without
        // being rewritten.
        super.setFocusableInTouchMode(!empty && focusableInTouchModeRequested);
        super.setFocusable(!empty && focusableRequested);

        if (emptyView != null) {
            // Visibility here follows isEmpty(), while focus above follows getCount(), so an
            // adapter that overrides isEmpty can make the two disagree.
            boolean emptyViewVisible = adapter == null || adapter.isEmpty();

            // Exactly one of the empty view and this list ends up visible.
            if (emptyViewVisible) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	protected boolean canAnimate() {
		// Layout animations run only while there are items.
		return super.canAnimate() && itemCount > 0;
	}

	/**
	 * 在适配器数据变化时更新状态并重新布局。
	 */
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
	        dataChanged = true;
	        // previousItemCount has to be saved before itemCount is replaced. getAdapter() must be
	        // non-null whenever this runs.
	        previousItemCount = itemCount;
            itemCount = getAdapter().getCount();
	        updateEmptyStatus();

            requestLayout();
        }

        @Override
        public void onInvalidated() {
        	dataChanged = true;
	        previousItemCount = itemCount;
            // Invalidated data is treated as zero items, so the empty view is shown when one is
            // present.
            itemCount = 0;
            updateEmptyStatus();

            requestLayout();
        }

    }

	/**
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    /**
     * 不支持设置点击监听。
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    	// Item clicks go through setOnItemClickListener; setting a plain click listener always
    	// throws.
    	throw new RuntimeException();
    }

    /**
     * 检测当前视图是否启用了硬件加速
     */
    protected final boolean canUseHardwareAcceleration() {
        // The API level is checked first because isHardwareAccelerated exists only from API level
        // 11.
        return APIUtil.isApiLevelAtLeast(11) && isHardwareAccelerated();
    }
}
