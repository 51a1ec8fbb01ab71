/*
 * Adds nothing to BasePopupWindow: both constructors hand their context, attributes and style
 * straight to the base class, which supplies all behaviour.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welnotix.android.widget.common.BasePopupWindow;

public class RoomIntegrateSortPopWindow extends BasePopupWindow
{
    public RoomIntegrateSortPopWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoomIntegrateSortPopWindow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
