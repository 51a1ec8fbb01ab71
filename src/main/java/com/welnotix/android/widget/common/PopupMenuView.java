/*
 * A text label styled as a drop-down trigger. Tapping it opens a popup that lists the strings from
 * setItems. Picking an entry shows its title in the label, broadcasts its position through
 * DataChangeNotification under the stored IssueKey, and then closes the popup. A new popup is
 * built on each tap, so it lists whatever items are current.
 */
package com.welnotix.android.widget.common;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextItemsPopWindow;

import java.util.List;

public class PopupMenuView extends TextView implements android.view.View.OnClickListener, OnValueSelectListener<Object> {
    private List<String> items;
    private IssueKey issueKey;
    private int popupWidth;
    private int popupHeight;

    /**
     * Only the two-argument constructor exists, so the view is inflated from XML, and the text
     * size, colour, gravity, background and padding set here in code replace the layout's values.
     */
    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.popup_menu_text_size));
        this.setTextColor(getResources().getColor(R.color.standard_color_light_yellow));
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_indicator, 0);
        this.setBackgroundResource(R.drawable.selector_pressed_bg);
        this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height));
        this.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_indicator));
        int left = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_left);
        int right = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_right);
        int height = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_height);
        // The same dimension pads both the top and the bottom.
        this.setPadding(left, height, right, height);
        this.setOnClickListener(this);
    }

    /**
     * Sets the entries the popup lists and the key under which a picked entry's index is broadcast.
     */
    public void setItems(List<String> items, IssueKey issueKey) {
        this.items = items;
        this.issueKey = issueKey;
    }

    @Override
    public void onClick(View v) {
        // The view itself is the selection listener, so onValueSelected receives the pick;
        // setItems must have run first so that items is set.
        TextItemsPopWindow<Object> popWindow = new TextItemsPopWindow<Object>(this.getContext(), this);
        popWindow.setFocusable(true);
        popWindow.setWidth(popupWidth);
        popWindow.setHeight(popupHeight);
        popWindow.getMenuList().setTexts(AppUtils.toStringArray(items));
        popWindow.show(this, 0, this.getMeasuredWidth());
    }
    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String title, String value, long itemId, Object obj) {
        this.setText(title);
        // Listeners registered for issueKey receive the position, not the title.
        DataChangeNotification.getInstance().notifyDataChanged(issueKey, position);
        popupWindow.dismiss();
    }

}
