package com.welnotix.android.widget.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.widget.dialog.RoomFilterDialog;

/**
 * 直播间过滤器
 */
public class RoomListFilter extends RelativeLayout {

    private LinearLayout optionContainer;
    private int selectedIndex;
    CharSequence[] items;
    RoomFilterDialog filterDialog;
    String title;
    OnSelectChangeListener selectChangeListener;
    int defaultSelection = -1;
    int initialIndex;

    public RoomListFilter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.RoomListFilter);
        // Attributes are read by position in the RoomListFilter styleable, and both default to 0
        // when absent.
        initialIndex = a.getInt(2, 0);
        selectedIndex = a.getInt(3, 0);
        a.recycle();
    }


    /**
     * Selects only the child at index. An index outside the children leaves every option
     * deselected.
     */
    public final void selectItem(int index) {
        selectedIndex = index;
        int count = optionContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            optionContainer.getChildAt(i).setSelected(i == index);
        }
    }

    public interface OnSelectChangeListener {

    }

}
