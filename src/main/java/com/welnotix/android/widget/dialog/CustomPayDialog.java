/*
 * Provides a full-width bottom payment-selection dialog whose contents an AlertController draws
 * into the dialog's window. Builder collects settings in AlertParams, and build creates the dialog
 * and copies only the non-null settings onto its controller. The controller's setup runs later in
 * onCreate, so every setting reaches it before the views are built. The constructor is protected,
 * so callers outside the package and its subclasses go through Builder.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

import java.util.List;

public class CustomPayDialog extends BaseDialog {

    private AlertController alertController;

    protected CustomPayDialog(Context context) {
        super(context, R.layout.layout_pay_select_view);
        // The controller is given both the dialog and its window, which it uses when setup runs.
        this.alertController = new AlertController(context, this, this.getWindow());
        // The context is cast straight to Activity, so the dialog must be built from an Activity
        // context.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = windowManager.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Title changes go to the controller rather than the platform title bar.
        alertController.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs after super.onCreate, applying whatever build copied to the controller.
        this.alertController.setup();
    }

    public static class Builder {
        private final AlertController.AlertParams params;

        /**
         * Fills every parameter at once and makes the dialog cancelable.
         */
        public Builder(Context context, CharSequence title, List<?> items, View customView, OnPayItemClickListener listener, String selectedValue, AlertController.DialogPayType payType) {
            params = new AlertController.AlertParams(context);

            params.title = title;
            params.items = items;
            params.itemClickListener = listener;

            params.cancelable = true;
            params.selectedValue = selectedValue;
            params.customView = customView;
            params.payType = payType;
        }

        /**
         * Leaves every parameter at whatever AlertParams starts with until the setters are called.
         */
        public Builder(Context context) {
            params = new AlertController.AlertParams(context);
        }

        public final Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Can only turn cancelable on; build uses the flag to decide whether the close button is
         * visible.
         */
        public final Builder setCancelable() {
            params.cancelable = true;
            return this;
        }

        public final Builder setItems(List<?> items) {
            this.params.items = items;
            return this;
        }

        public final Builder setPayType(AlertController.DialogPayType payType) {
            this.params.payType = payType;
            return this;
        }

        /**
         * Stores the value in selectedValue, which build forwards through setSelectedValue.
         */
        public final Builder setFooterText(String value) {
            this.params.selectedValue = value;
            return this;
        }

        /**
         * The listener is kept with the view, and build forwards it only when the view is
         * non-null.
         */
        public final Builder setCustomView(View view, OnPayItemClickListener itemClickListener) {
            this.params.customView = view;
            this.params.itemClickListener = itemClickListener;
            return this;
        }

        public final CustomPayDialog build() {
            // Each call makes a new dialog, so one Builder can produce several dialogs from the
            // same params.
            CustomPayDialog dialog = new CustomPayDialog(this.params.context);

            AlertController.AlertParams p = this.params;
            AlertController controller = dialog.alertController;

            // The close button's visibility always follows cancelable, and is set even when it is
            // false.
            controller.setCloseButtonVisible(p.cancelable);

            if (p.title != null) {
                controller.setTitle(p.title);
            }
            if (p.items != null) {
                controller.setItems(p.items);
            }
            if (p.payType != null) {
                controller.setPayType(p.payType);
            }
            if (p.selectedValue != null) {
                controller.setSelectedValue(p.selectedValue);
            }
            // View and listener are written straight into controller fields rather than through
            // setters; with no view, the listener is dropped.
            if (p.customView != null) {
                controller.contentView = p.customView;
                controller.itemClickListener = p.itemClickListener;
            }

            return dialog;
        }

    }

}
