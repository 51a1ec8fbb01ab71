package com.welnotix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.BasePopupWindow;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextItemsController;

import java.util.List;

/**
 * 列出用户拥有的靓号，点一个就设为当前使用的靓号。
 */
public class SwitchCuteNumPopWindow extends BasePopupWindow implements OnValueSelectListener<Object> {

    private final LinearLayout container;

    public SwitchCuteNumPopWindow(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
    }

    /** 在 anchor 下方显示，与它同宽。没有靓号时不显示。 */
    public void show(View anchor) {
        List<Long> cuteNums = UserUtils.getUserInfo().getData().getCuteNumList();
        if (cuteNums == null || cuteNums.isEmpty()) {
            return;
        }
        String[] texts = new String[cuteNums.size()];
        long[] values = new long[cuteNums.size()];
        for (int i = 0; i < texts.length; i++) {
            values[i] = cuteNums.get(i);
            texts[i] = String.valueOf(values[i]);
        }
        TextItemsController<Object> controller = new TextItemsController<Object>(container, this);
        controller.setListener(this);
        controller.setTexts(texts);
        showDropDownWithWidth(anchor, 0, anchor.getWidth());
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String title, String value, long itemId, Object obj) {
        dismiss();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SET_CUTE_NUM, Long.valueOf(title)));
    }
}
