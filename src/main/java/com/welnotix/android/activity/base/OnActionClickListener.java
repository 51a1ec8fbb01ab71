package com.welnotix.android.activity.base;

/**
 * ActionClick事件监听
 */
public interface OnActionClickListener {
	/**
	 * 按键事件处理方法
	 */
	void onClick(Action action);
}
