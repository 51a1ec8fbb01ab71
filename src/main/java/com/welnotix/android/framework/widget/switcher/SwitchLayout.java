/*
 * Builds a settings row from a layout resource, holding a title, a summary and a Switch. Tapping
 * anywhere on the row clicks the switch. The switch's own listener swaps the summary between its
 * on and off texts, then forwards the change to the listener set with setOnCheckedChangeListener.
 */
package com.welnotix.android.framework.widget.switcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.framework.R;

/**
 * 
 * <b>功能描述：</b><br>
 * 一个完整的开关，包含标题和开关按键
 * 
 */
public class SwitchLayout extends LinearLayout {
    
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private CharSequence title;
    private CharSequence summaryOn;
    private CharSequence summaryOff;
    private TextView titleView;
    private TextView summaryView;
    private Switch switchButton;
    
    public SwitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SwitchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        CharSequence textOn = null;
        CharSequence textOff = null;
        
        // The title, summaries and on/off texts come from the Switch attributes given on this
        // layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
        if (a != null) {
            this.title = a.getText(R.styleable.Switch_switchTitle);
            this.summaryOff = a.getText(R.styleable.Switch_switchSummaryOff);
            this.summaryOn = a.getText(R.styleable.Switch_switchSummaryOn);
            textOn = a.getText(R.styleable.Switch_textOn);
            textOff = a.getText(R.styleable.Switch_textOff);
            a.recycle();
        }
        
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.selector_pressed_bg);
        
        // Inflates into this layout. The resource must contain a Switch with id switcher and
        // TextViews with ids txt_switch_title and txt_switch_summary, or the lookups below fail.
        inflate(context, R.layout.layout_switch_item, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.switchButton = (Switch) findViewById(R.id.switcher);
        
        this.titleView = ((TextView) findViewById(R.id.txt_switch_title));
        this.titleView.setText(this.title);
        
        this.summaryView = ((TextView) findViewById(R.id.txt_switch_summary));
        // The initial summary matches the switch's state as inflated.
        this.summaryView.setText(this.switchButton.isChecked() ? this.summaryOn : this.summaryOff);
        // Only non-null texts replace the switch's own on and off texts.
        if (textOn != null) {
            this.switchButton.setTextOn(textOn);
        }
        if (textOff != null) {
            this.switchButton.setTextOff(textOff);
        }
        
        setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) {
                SwitchLayout.this.switchButton.performClick();
            }
        });
        // This listener takes the switch's only listener slot, so outside code registers through
        // this layout instead. Setting a listener directly on the switch would replace this one
        // and stop the summary from updating.
        this.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SwitchLayout.this.summaryView.setText(checked ? SwitchLayout.this.summaryOn : SwitchLayout.this.summaryOff);
                if (SwitchLayout.this.onCheckedChangeListener != null) {
                    SwitchLayout.this.onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
                }
            }
        });
    }
    
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
