/*
 * Offers an indoor and an outdoor choice and passes the chosen Chinese label to the
 * SelectTypeListener before closing. Click listeners are bound in onCreate, and with no listener
 * set a tap just closes the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class SignOnTypeDialog extends BaseDialog implements View.OnClickListener {

    private SelectTypeListener selectListener;

    protected SignOnTypeDialog() {
        super(null, 0);
    }

    public void setSelectTypeListener(SelectTypeListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.type_in_door).setOnClickListener(this);
        findViewById(R.id.type_out_door).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (selectListener != null) {
            if (view.getId() == R.id.type_in_door) {
                selectListener.onSelectSignOnType("室内");
            } else if (view.getId() == R.id.type_out_door) {
                selectListener.onSelectSignOnType("室外");
            }
        }
        // Closes on any click, including clicks on views other than the two options.
        dismiss();
    }

    public interface SelectTypeListener {
        void onSelectSignOnType(String type);
    }
}
