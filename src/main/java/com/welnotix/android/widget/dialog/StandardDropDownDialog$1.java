/*
 * A click listener whose onClick does nothing, so clicks sent to it are ignored.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;

class StandardDropDownDialog$1 implements View.OnClickListener{

    @Override
    public void onClick(View v) {

    }
}
