/*
 * Forwards a click to the owning StandardDropDownDialog's clickListener, if one is set, and then
 * closes that dialog; the dialog field must be assigned before any click.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;

class StandardDropDownDialog$2 implements View.OnClickListener{
        StandardDropDownDialog dialog;
        @Override
        public void onClick(View v) {
            if (dialog.clickListener != null)
                dialog.clickListener.onClick(v);
            dialog.dismiss();
        }
    }
