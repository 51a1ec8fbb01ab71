/*
 * Shows toasts and a single loading dialog from anywhere through static calls. init stores a
 * context and creates one Toast that every showToast call reuses by changing its text and
 * duration, so init must run before any toast is shown. Loading dialogs use the context passed to
 * each call; only the newest one is kept in loadingDialog, and dismissLoading and
 * updateLoadingMessage act on it.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.widget.Toast;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.LoadingPromptDialog;

/**
 * 消息提示公共类
 */
public class PromptUtils {

    private static Context context;

    private static Toast toast;

    private static LoadingPromptDialog loadingDialog;

    public static void init(Context c) {
        context = c;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * 消息提示
     *
     * @param msg      弹出消息
     * @param duration 弹出消息持续时间
     */
    private static void showToast(String msg, int duration) {
        toast.setText(msg);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 消息提示
     *
     * @param msg 弹出消息
     */
    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 消息提示
     *
     * @param resId 弹出消息（res/string.xml）
     */
    public static void showToast(int resId) {
        // Resource strings are resolved with the context from init.
        showToast(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        showToast(context.getString(resId), Toast.LENGTH_LONG);
    }

    public static synchronized void showLoading(final Context context, final int resMsgId) {
        // The message is read from the caller's context; the options match showLoading(Context,
        // String): cancelable, also by touching outside, and no dim.
        showLoadingWithMessage(context, context.getResources().getString(resMsgId));
    }

    public static synchronized void showLoading(Context context, String message) {
        showLoadingDialog(context, message, true, true, false);
    }

    public static synchronized void showPostingLoading(final Context context) {
        // This dialog can be canceled with back but not by touching outside.
        showLoadingDialog(context, context.getResources().getString(R.string.posting_data), false, true, false);
    }

    private static synchronized void showLoadingWithMessage(final Context context, final String message) {
        showLoadingDialog(context, message, true, true, false);
    }

    public static synchronized void showUploadingLoading(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        // Neither back nor an outside touch cancels this one.
        showLoadingDialog(context, context.getString(R.string.upload_video_txt), false, false, false);
    }

    public static synchronized void showLoadingWithDim(final Context context) {
        // The only variant that keeps the window's dim behind the dialog.
        showLoadingDialog(context, context.getResources().getString(com.welnotix.android.framework.R.string.doing_loading), true, true, true);
    }

    private static synchronized void showLoadingDialog(final Context context, final String message, final boolean canceledTouchOutside, boolean cancelable, boolean isNeedDim) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        try {
            // Any dialog already tracked is dismissed first, so a new call replaces it rather than
            // stacking a second dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingPromptDialog(context);
            if( !isNeedDim ) {
                // A dim amount of 0 leaves the area behind the dialog undimmed.
                loadingDialog.getWindow().setDimAmount(0);
            }
            loadingDialog.setCanceledOnTouchOutside(canceledTouchOutside);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setContentText(message);
            loadingDialog.show();
        } catch (Throwable e) {
            // Any failure while replacing or showing the dialog is printed and swallowed, so the
            // caller never sees it.
            e.printStackTrace();
        }
    }

    public static void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Clearing the field makes isLoadingShowing false and later dismiss calls no-ops.
                loadingDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void updateLoadingMessage(final String message) {
        // With no dialog tracked, the new message is dropped.
        if (loadingDialog != null) {
            loadingDialog.setContentText(message);

        }
    }
}
