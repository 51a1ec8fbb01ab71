/*
 * An overlay that shows one styled chat message in large black text, centred on a translucent
 * white panel. The view starts hidden. showMessage sets the text, records the time and makes the
 * panel visible, and a tap on the panel hides it again.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

public class LargeChatView extends RelativeLayout
{

    private Context context;
    private long lastShowTime;
    private TextView messageView;

    public LargeChatView(Context context)
    {
        this(context, null);
    }

    public LargeChatView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LargeChatView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        this.setVisibility(GONE);
        this.setBackgroundColor(getResources().getColor(R.color.white));
        // setAlpha is available only from Honeycomb on, so older devices keep the panel fully
        // opaque.
        if (SDKVersionUtils.hasHoneycomb())
        {
            this.setAlpha(0.86f);
        }

        messageView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        params.leftMargin = DisplayUtils.dpToPx(20);
        params.rightMargin = DisplayUtils.dpToPx(20);
        messageView.setLayoutParams(params);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.space_size_medium));
        messageView.setTextColor(getResources().getColor(R.color.black));

        this.addView(messageView);

        // ignore taps that arrive right after a message was shown
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Example: if the panel is shown at 1000 ms, a tap at 1300 is ignored and a tap at
                // 1600 hides it.
                if (System.currentTimeMillis() - lastShowTime > 500)
                {
                    LargeChatView.this.setVisibility(GONE);
                }
            }
        });
    }

    public final void showMessage(SpannableStringBuilder builder)
    {
        // This timestamp feeds the 500 ms guard in the click listener.
        lastShowTime = System.currentTimeMillis();
        messageView.setText(builder, TextView.BufferType.SPANNABLE);
        this.setVisibility(VISIBLE);
    }
}
