/*
 * Reports soft keyboard visibility changes for an activity by watching global layout passes on its
 * content view. On each pass the root view height is compared with the visible window frame, and a
 * gap above the threshold counts as shown. The listener hears only changes between shown and
 * hidden, and gets the gap as the height.
 */
package com.welnotix.android.widget.common;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * 输入法隐藏显示监听工具类，原则上请只在{@link android.app.Activity#onCreate Activity created}后调用该静态方法
 * 
 */
public class KeyboardVisibilityEvent {
	/**
	 * 添加键盘显示隐藏的监听事件
	 * <p>
	 * addKeyboardVisibilityListener
	 * </p>
	 * 
	 * @param activity
	 *            当前Activity
	 * @param listener
	 *            监听器
	 */
	public static void addKeyboardVisibilityListener(@NonNull final Activity activity, @NonNull final KeyboardVisibilityEventListener listener) {
		// Takes the first child of the content frame, so the activity must already have its
		// content view set, or getChildAt(0) yields null.
		final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect visibleFrame = new Rect();
			private final int threshold = Math.round(DisplayUtils.dpToPx(100));
			private boolean keyboardShown = false;

			@Override
			public final void onGlobalLayout() {
				contentView.getWindowVisibleDisplayFrame(visibleFrame);
				final int heightDiff = contentView.getRootView().getHeight() - visibleFrame.height();
				// If the threshold comes to 300, a root of 1920 and a visible frame of 1100 give a
				// gap of 820, which counts as shown.
				final boolean isShown = heightDiff > threshold;

				if(isShown != keyboardShown) {
					keyboardShown = isShown;
					listener.onKeyboardVisibilityChanged(isShown, heightDiff);
				}
			}
		});
	}
	/** Same as {@link #addKeyboardVisibilityListener(Activity, KeyboardVisibilityEventListener)}. */
	public static void setEventListener(@NonNull final Activity activity, @NonNull final KeyboardVisibilityEventListener listener) {
		addKeyboardVisibilityListener(activity, listener);
	}

	public interface KeyboardVisibilityEventListener {
		void onKeyboardVisibilityChanged(boolean isKeyboardVisible, int keyboardHeight);

	}


}
