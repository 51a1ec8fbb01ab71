package com.welnotix.android.widget.text_list_dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.BasePopupWindow;

/**
 * Popup menu whose items are built straight into a LinearLayout by a {@link TextItemsController};
 * picking an item goes to the listener given here.
 */
public class TextItemsPopWindow<T> extends BasePopupWindow {
    private TextItemsController<T> menuList;

    public TextItemsPopWindow(Context context, OnValueSelectListener<T> listener) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);

        menuList = new TextItemsController<T>(container, this);
        menuList.setListener(listener);

        // Together with setOutsideTouchable, a background drawable lets touches outside the window
        // dismiss it.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        setOutsideTouchable(true);
    }

    public final TextItemsController<T> getMenuList() {
        return menuList;
    }

    /**
     * Shows the menu below anchor, w pixels wide and as tall as its items.
     */
    public final void show(View anchor, int yoff, int w) {
        showDropDownWithWidth(anchor, yoff, w);
    }
}
