/*
 * Dialog that shows a group number taken from the cached properties list and lets the user copy it
 * to the clipboard or close the dialog. The number is resolved once in the constructor and reused
 * by the copy action.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

public class QQGroupTipDlg extends BaseDialog implements View.OnClickListener {
    private RoundTextView      numberView;
    private RoundTextView      copyButton;
    private TextView     closeButton;
    private String       qqGroupNumber;
    private Context      context;

    public QQGroupTipDlg(Context context) {
        super(context, R.layout.qq_group_tip_dlg);
        this.context = context;
        // Only the two buttons close the dialog; outside taps are ignored.
        this.setCanceledOnTouchOutside(false);
        // The cached property is cast to String; a missing or empty value falls back to a fixed
        // number.
        this.qqGroupNumber = (String) Cache.getPropertiesList().get("qq_group_number");
        if(TextUtils.isEmpty(this.qqGroupNumber)) {
            this.qqGroupNumber = "12345678";
        }
        this.numberView = (RoundTextView)this.findViewById(R.id.qq_group_tip_number);
        this.copyButton = (RoundTextView)this.findViewById(R.id.qq_group_tip_copy);
        // qq_group_tip_number is a format string that receives the number.
        this.numberView.setText(context.getString(R.string.qq_group_tip_number, qqGroupNumber));
        this.closeButton = (TextView) this.findViewById(R.id.close_btn);
        this.copyButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The copy case has no break and falls into close_btn, so the dialog is dismissed after
        // the copy and the toast.
        switch(v.getId()) {
            // copying also closes the dialog
            case R.id.qq_group_tip_copy: {
                // This is the legacy android.text.ClipboardManager, whose setText stores the
                // number as plain text.
                ClipboardManager cmb = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(this.qqGroupNumber);
                PromptUtils.showLongToast("复制成功！");
            }
            case R.id.close_btn: {
                this.dismiss();
            }
            break;
        }
    }
}
