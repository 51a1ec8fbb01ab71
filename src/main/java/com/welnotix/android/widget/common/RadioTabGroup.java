/*
 * Builds a row of equal-width tabs from XML attributes. Each title gets one clickable
 * RelativeLayout cell that centers a TextView, with an optional icon above the text. Selection is
 * held as the selected state of the cells, and tapping an unselected cell calls selectTab, which
 * marks only that cell selected. A ViewGroup passes its selected state down to its children, so a
 * text colour state list can follow the selection.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;

public class RadioTabGroup extends LinearLayout {
    private int selectedIndex;

    public RadioTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioTabGroup);
        CharSequence[] title = a.getTextArray(R.styleable.RadioTabGroup_rtg_titles);
        int iconsArr = a.getResourceId(R.styleable.RadioTabGroup_rtg_icons, 0);
        // Defaults to the first tab; an index outside the titles leaves every tab unselected.
        selectedIndex = a.getInt(R.styleable.RadioTabGroup_rtg_selectedIndex, 0);
        ColorStateList textColors = a.getColorStateList(R.styleable.RadioTabGroup_rtg_textColor);
        int[] icons = null;
        if(iconsArr != 0){
            icons = a.getResources().getIntArray(iconsArr);
        }
        a.recycle();

        // Reading the array as a typed array resolves each entry to a drawable resource id, with 0
        // for an entry that has none, and a 0 id draws no icon.
        if (iconsArr != 0) {
            a = context.getResources().obtainTypedArray(iconsArr);
            int count = a.length();
            icons = new int[count];
            for (int i = 0; i < count; i++) {
                icons[i] = a.getResourceId(i, 0);
            }
            a.recycle();
        }

        // Titles are required, so construction fails without rtg_titles.
        if(title == null) {
            throw new IllegalArgumentException("RadioGroup init failed, need textArray attrs!");
        }
        setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 splits the row evenly: three tabs in a 300 px row get 100 px
        // each.
        LinearLayout.LayoutParams paramsTab = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        paramsTab.weight = 1;
        TextView textView;
        for(int i = 0, len = title.length;i < len; i++){
            textView = new TextView(context);
            textView.setText(title[i]);
            textView.setGravity(Gravity.CENTER);
            // Tabs beyond the length of the icon array get no icon.
            if(icons != null && icons.length > i){
                textView.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            if(textColors != null){
                textView.setTextColor(textColors);
            }
            RelativeLayout rlLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlLayout.addView(textView, textParams);
            addView(rlLayout, paramsTab);
            if(i == selectedIndex) {
                rlLayout.setSelected(true);
            }
            final int position = i;
            rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!v.isSelected()){
                        selectTab(position);
                    }
                }
            });
        }
    }

    /**
     * The position is not range-checked, so one past the last child leaves all tabs unselected.
     */
    public final void selectTab(int position){
        this.selectedIndex = position;
        for(int i = 0, len = getChildCount(); i < len; i++){
            getChildAt(i).setSelected(i == position);
        }
    }

    public interface OnTabChangeListener{

    }
}
