/*
 * A Dialog base that inflates a layout, gives its window a size, gravity and transparent
 * background, and makes it cancelable by the back key and by touches outside. The shorter
 * constructors all chain into the six-argument one, filling in WRAP_CONTENT size, centred gravity,
 * and a theme read from the context.
 */
package com.welnotix.android.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.framework.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int layoutId) {
        this(context, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BaseDialog(Context context, int layoutId, int styleId) {
        this(context, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, styleId);
    }

    public BaseDialog(Context context, int layoutId, int width, int height) {
        this(context, layoutId, width, height, Gravity.CENTER);
    }

    public BaseDialog(Context context, int layoutId, int width, int height, int gravity) {
        // The theme is looked up from the context only when the caller gives none.
        this(context, layoutId, width, height, gravity, getTheme(context));
    }

    public BaseDialog(Context context, int layoutId, int width, int height, int gravity, int themeId) {
        super(context, themeId);
        setContentView(layoutId);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The same resource id serves as the dialog theme and as the window animation style.
        window.setWindowAnimations(themeId);
        // Replaces the theme's window background, so only what the layout draws is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        // The edited params must be written back for width, height and gravity to take effect.
        window.setAttributes(params);
        // Subclasses may turn these off after calling super.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private static int getTheme(Context context) {
        // 通过context获取主题
        int theme = R.style.Dialog_Standard;
        if (context != null) {
            Resources.Theme tmpTheme = context.getTheme();
            if (tmpTheme != null) {
                TypedArray styledAttributes = tmpTheme.obtainStyledAttributes(R.styleable.AppTheme);
                if (styledAttributes != null) {
                    // When the theme does not define dialogStyle, Dialog_Standard is kept.
                    theme = styledAttributes.getResourceId(R.styleable.AppTheme_dialogStyle, theme);
                    // The TypedArray is recycled once the single value has been read.
                    styledAttributes.recycle();
                }
            }
        }
        return theme;
    }

}
