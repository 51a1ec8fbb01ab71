package com.welnotix.android.widget.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.environment.Preferences;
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
    private String[] typeArray;
    private String[] sortArray;
    private int cityIndex = -1;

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

    public final void setOnSelectListener(OnSelectListener listener) {
        this.selectChangeListener = listener;
    }

    public final void setTypeArray(String[] typeArray) {
        this.typeArray = typeArray;
    }

    public final void setSortArray(String[] sortArray) {
        this.sortArray = sortArray;
        this.items = sortArray;
    }

    /** The type option at this index is the city, which stays tappable while selected. */
    public final void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    final boolean isCityOption(int index) {
        return index == cityIndex;
    }

    final String getTypeText(int index) {
        return typeArray[index];
    }

    /**
     * Builds one option per type, then a sort option when sort entries are set. The option at
     * initialIndex starts selected.
     */
    public final void initView() {
        removeAllViews();
        optionContainer = new LinearLayout(getContext());
        optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(optionContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The stored province is passed with the city option and shown by the sort dialog.
        title = Preferences.getStringPref("last_province", "");
        int count = typeArray == null ? 0 : typeArray.length;
        for (int i = 0; i < count; i++) {
            OptionClickListener listener = new OptionClickListener();
            listener.index = i;
            listener.filter = this;
            createOption(typeArray[i]).setOnClickListener(listener);
        }
        if (sortArray != null && sortArray.length > 0) {
            OpenFilterDialogListener listener = new OpenFilterDialogListener();
            listener.filter = this;
            createOption(sortArray[0]).setOnClickListener(listener);
        }
        selectItem(initialIndex);
    }

    private TextView createOption(String text) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setGravity(Gravity.CENTER);
        optionContainer.addView(option, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return option;
    }

    /** Shows value on the option at index (for example the chosen city). */
    public final void setSelectText(int index, String value) {
        if (optionContainer != null && index >= 0 && index < optionContainer.getChildCount()) {
            ((TextView) optionContainer.getChildAt(index)).setText(value);
        }
    }

    public interface OnSelectChangeListener {
        /**
         * selectType is the type option index, or -1 when a sort entry (selectSort) was chosen.
         */
        void onSelectChanged(int selectType, int selectSort, String value);
    }

    public interface OnSelectListener extends OnSelectChangeListener {
        /** A type option was tapped; ext is the stored province for the city option. */
        void onSelectCallBack(int position, String value, String ext);
    }

}
