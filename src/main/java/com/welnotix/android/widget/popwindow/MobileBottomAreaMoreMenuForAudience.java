/*
 * Audience-side popup menu with an orientation toggle and a clean-screen item. It inflates its own
 * layout and forwards each click to the registered listener. It then refreshes the orientation
 * label from the current configuration, so callers need no separate update call.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.IFontTextView;

public class MobileBottomAreaMoreMenuForAudience extends PopupWindow implements View.OnClickListener {


    public interface OnItemClickListener{
        void onItemClick(View view);
    }

    private Context mContext;

    private View mContentView;

    private OnItemClickListener listener;

    public MobileBottomAreaMoreMenuForAudience(Context context) {
        super(context);
        mContext = context;
        mContentView = View.inflate(mContext, R.layout.mobile_live_bottom_more_action_for_audience, null);
        mContentView.findViewById(R.id.orantation_switch).setOnClickListener(this);
        mContentView.findViewById(R.id.clean_screen).setOnClickListener(this);
        setContentView(mContentView);
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The label is refreshed only when a listener is set, and it shows the orientation at the
     * moment the listener returns: landscape offers a switch to portrait, otherwise to landscape.
     * A click on the clean-screen item refreshes the label too.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
            IFontTextView orantationSwitchIcon = (IFontTextView) mContentView.findViewById(R.id.orantation_switch_icon);
            TextView orantationSwitchTxt = (TextView) mContentView.findViewById(R.id.orantation_switch_text);
            if (mContentView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orantationSwitchIcon.setText(mContentView.getResources().getText(R.string.orantation_switch_selected));
                orantationSwitchTxt.setText(mContentView.getResources().getText(R.string.orantation_port));
            } else {
                orantationSwitchIcon.setText(mContentView.getResources().getText(R.string.orantation_switch_default));
                orantationSwitchTxt.setText(mContentView.getResources().getText(R.string.orantation_landscape));
            }
        }
    }

}
