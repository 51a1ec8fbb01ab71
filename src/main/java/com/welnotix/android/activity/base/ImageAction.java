/*
 * Action specialized for an ImageView, adding a setter that shows a drawable resource.
 */
package com.welnotix.android.activity.base;

import android.widget.ImageView;

public class ImageAction extends Action<ImageView> {

	/**
	 * 图片按钮
	 */
	public ImageAction(ImageView view) {
		super(view);
	}

	/**
	 * 设置按钮图片
	 */
	public final void setImageRes(int resId) {
		getView().setImageResource(resId);
	}
}
