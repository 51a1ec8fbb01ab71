/*
 * A confirm/cancel dialog whose views are looked up once in the constructor. Confirm runs the
 * confirm listener, or the checkbox listener with its current state if there is no confirm
 * listener, and then dismisses unless that was turned off. Cancel runs its listener and then
 * always dismisses. startCountdown greys out and disables confirm; a Handler ticks once a second,
 * then restores the colour and re-enables it. Pending ticks are cleared on detach.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.framework.R;

public class StandardDialog extends BaseDialog {

    private ViewGroup contentLayout;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView mainContentText;
    private TextView viceContentText;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    /**
     * Used on confirm only when no confirm listener is set.
     */
    private OnCheckBoxClickListener checkBoxClickListener;
    /**
     * Null until showCheckBox assigns it.
     */
    private ImageView checkBox;
    private boolean dismissOnConfirm = true;
    /**
     * Seconds left on the confirm countdown; 0 or less ends it on the next tick.
     */
    private int countdownSeconds = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the dialog.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownSeconds > 0) {
                // Post-decrement shows the current value first. Starting at 3, the label shows 3,
                // then 2, then 1 a second apart, and one second later the button is enabled.
                confirmButton.setText("确定(" + countdownSeconds-- + ")");
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                try {
                    /** 恢复按钮原有的颜色 */
                    XmlResourceParser xrp = context.getResources().getXml(R.color.color_dialog_positive_text);
                    ColorStateList csl = ColorStateList.createFromXml(context.getResources(), xrp);
                    if (csl != null) {
                        confirmButton.setTextColor(csl);
                    } else {
                        confirmButton.setTextColor(context.getResources().getColor(R.color.color_dialog_positive_text));
                    }
                } catch (Exception e) {
                }
                confirmButton.setEnabled(true);
                confirmButton.setText("确定");
            }
        }
    };
    private Context context;

    public StandardDialog(Context context) {
        super(context, R.layout.standard_dialog);
        this.context = context;
        confirmButton = (TextView) findViewById(R.id.btn_standard_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.btn_standard_dialog_cancel);
        contentLayout = (ViewGroup) findViewById(R.id.layout_standard_dialog_content);
        mainContentText = (TextView) findViewById(R.id.txt_dialog_main_content_text);
        viceContentText = (TextView) findViewById(R.id.txt_dialog_vice_content_text);
        findViewById(R.id.btn_standard_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmClickListener) {
                    confirmClickListener.onClick(v);
                } else if (checkBoxClickListener != null) {
                    checkBoxClickListener.onCheckBoxClick(checkBox.isSelected());
                }
                if (dismissOnConfirm) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.btn_standard_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelClickListener) {
                    cancelClickListener.onClick(v);
                }
                // Cancel dismisses even when its listener is null.
                dismiss();
            }
        });
    }

    public final void setConfirmClickListener(View.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public final void showCheckBox(OnCheckBoxClickListener listener, boolean defaultCheck) {
        findViewById(R.id.check_box_layout).setVisibility(View.VISIBLE);
        // Tapping the row flips the image's selected state; that state is what confirm passes to
        // the listener.
        findViewById(R.id.check_box_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        checkBox = (ImageView) findViewById(R.id.check_box);
        checkBox.setSelected(defaultCheck);
        checkBoxClickListener = listener;
    }

    public final void setCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    // 禁止点击确认按钮隐藏dialog
    public final void disableDismissOnConfirm() {
        dismissOnConfirm = false;
    }

    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public final void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    public final void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public final void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public final void setMainContentText(String text) {
        mainContentText.setText(text);
    }

    public final void setMainContentText(CharSequence text) {
        mainContentText.setText(text);
    }

    public final void setMainContentText(int resId) {
        mainContentText.setText(resId);
    }

    public final void setViceContentText(String text) {
        showViceContent();
        viceContentText.setText(text);
    }

    public final void setViceContentText(int resId) {
        showViceContent();
        viceContentText.setText(resId);
    }

    /**
     * 启动确定按钮倒计时
     */
    public final void startCountdown(int seconds) {
        // With 0 or a negative value, the first tick goes straight to the restore branch and
        // re-enables the button at once.
        countdownSeconds = seconds;
        confirmButton.setTextColor(context.getResources().getColor(R.color.default_text));
        confirmButton.setEnabled(false);
        // The first tick is sent without delay so the count appears immediately.
        countdownHandler.sendEmptyMessage(1);
    }

    private void showViceContent() {
        viceContentText.setVisibility(View.VISIBLE);
    }

    public final void setCustomContent(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public final void setCancelButtonVisible(boolean visible) {
        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the rest of the layout does not shift.
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending tick so the handler stops updating the button once the dialog leaves
        // the window.
        countdownHandler.removeMessages(1);
    }

    public interface OnCheckBoxClickListener {
        public void onCheckBoxClick(boolean isChecked);
    }
}
