/*
 * Shows a full-screen guide layout that closes when its one registered view, open_title_sofa, is
 * tapped. onClick dismisses without checking which view was clicked.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class InputAndGiftGuideDialog extends BaseDialog implements View.OnClickListener{
    public InputAndGiftGuideDialog(Activity owerActivity ) {
        super(owerActivity, R.layout.input_and_gift_guide,  WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.open_title_sofa).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
          this.dismiss();
    }
}
