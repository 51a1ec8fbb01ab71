/*
 * A loading dialog whose message can be replaced; a null or empty message leaves the layout's own
 * text in place.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class LoadingPromptDialog extends BaseDialog {

    public LoadingPromptDialog(Context context) {
        super(context, R.layout.loading_dialog_view);
    }

    public final void setContentText(String message) {
        // Also skips the update when there is no window, so findViewById is never reached without
        // one.
        if (!StringUtils.isEmpty(message) && getWindow() != null) {
            TextView txtContent = (TextView) findViewById(R.id.id_content_text);
            if (txtContent != null) {
                txtContent.setText(message);
            }
        }
    }
}
