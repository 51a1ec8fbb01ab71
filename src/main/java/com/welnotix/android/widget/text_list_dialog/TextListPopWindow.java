/*
 * Popup window wrapping a single ListView sized to its content, whose TextListControler dismisses
 * this popup when a row is clicked.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.BasePopupWindow;

public class TextListPopWindow<T> extends BasePopupWindow {
    private TextListControler<T> controller;

    public TextListPopWindow(Context context) {
        super(context);

        ListView view = (ListView) View.inflate(context, R.layout.list_view, null);
        setContentView(view);

        controller = new TextListControler<>(view, null, this);
        // With no listener, a selection only dismisses the popup until a listener is supplied
        // through getController().
        controller.setListener(null);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a transparent background drawable and touches outside the popup enabled.
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        setOutsideTouchable(true);
    }

    public final TextListControler<T> getController() {
        return controller;
    }

}
