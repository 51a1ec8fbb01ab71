/*
 * Popup menu for the bottom area with orientation, microphone, flashlight and sound toggles. The
 * caller supplies the content view already inflated, and it must contain every id looked up here.
 * Each toggle passes its click unchanged to the registered OnItemClickListener, which tells items
 * apart by view id. The menu keeps no toggle state of its own, so after a change the caller must
 * call updateSwitchLabels with the current microphone, flashlight and sound states to bring icons
 * and captions in line.
 */
package com.welnotix.android.widget.popwindow;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.BasePopupWindow;
import com.welnotix.android.widget.common.IFontTextView;

public class MobileBottomAreaMoreMenu extends BasePopupWindow implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private View mContentView;

    private OnItemClickListener listener;

    /**
     * Width and height go to BasePopupWindow. The initial selected states are fixed here:
     * orientation, microphone and flashlight are selected, sound is not, and this class never
     * changes them later.
     */
    public MobileBottomAreaMoreMenu(View contentView, int width, int height) {
        super(contentView, width, height);
        mContentView = contentView;
        setContentView(mContentView);
        View actionOrantationSwitch = mContentView.findViewById(R.id.orantation_switch);
        actionOrantationSwitch.setOnClickListener(this);
        actionOrantationSwitch.setSelected(true);
        View actionMicSwitch = mContentView.findViewById(R.id.mic_btn);
        actionMicSwitch.setOnClickListener(this);
        actionMicSwitch.setSelected(true);
        View actionFlashlightSwitch = mContentView.findViewById(R.id.flashlight_btn);
        actionFlashlightSwitch.setOnClickListener(this);
        actionFlashlightSwitch.setSelected(true);
        View actionSoundSwitch = mContentView.findViewById(R.id.sound_btn);
        actionSoundSwitch.setOnClickListener(this);
        actionSoundSwitch.setSelected(false);
    }

    /**
     * Each caption names the action a tap would take, so it is the opposite of the current state:
     * with the microphone open the caption becomes mic_close, and with it closed, mic_open. Views
     * are looked up again on every call, not cached.
     */
    public final void updateSwitchLabels(boolean isMicOpen, boolean isFlashlightOpen, boolean isSoundOpen) {
        IFontTextView orantationSwitchIcon = (IFontTextView) mContentView.findViewById(R.id.orantation_switch_icon);
        TextView orantationSwitchTxt = (TextView) mContentView.findViewById(R.id.orantation_switch_text);
        // Orientation is read from the current resource configuration, not passed in: in landscape
        // the caption offers portrait, otherwise landscape.
        if (mContentView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orantationSwitchIcon.setText(mContentView.getResources().getText(R.string.orantation_switch_selected));
            orantationSwitchTxt.setText(mContentView.getResources().getText(R.string.orantation_port));
        } else {
            orantationSwitchIcon.setText(mContentView.getResources().getText(R.string.orantation_switch_default));
            orantationSwitchTxt.setText(mContentView.getResources().getText(R.string.orantation_landscape));
        }

        IFontTextView micSwitchIcon = (IFontTextView) mContentView.findViewById(R.id.mic_switch_icon);
        TextView micSwitchTxt = (TextView) mContentView.findViewById(R.id.mic_switch_text);
        if (isMicOpen) {
            micSwitchIcon.setText(mContentView.getResources().getText(R.string.mic_switch_default));
            micSwitchTxt.setText(mContentView.getResources().getText(R.string.mic_close));
        } else {
            micSwitchIcon.setText(mContentView.getResources().getText(R.string.mic_switch_selected));
            micSwitchTxt.setText(mContentView.getResources().getText(R.string.mic_open));
        }

        // The flashlight and sound icons show the selected glyph when on. The microphone is the
        // reverse: its selected glyph shows when it is off.
        IFontTextView flashlightSwitchIcon = (IFontTextView) mContentView.findViewById(R.id.flashlight_switch);
        TextView flashlightSwitchTxt = (TextView) mContentView.findViewById(R.id.flashlight_switch_text);
        if (isFlashlightOpen) {
            flashlightSwitchIcon.setText(mContentView.getResources().getText(R.string.flashlight_switch_selected));
            flashlightSwitchTxt.setText(mContentView.getResources().getText(R.string.flashlight_close));
        } else {
            flashlightSwitchIcon.setText(mContentView.getResources().getText(R.string.flashlight_switch_default));
            flashlightSwitchTxt.setText(mContentView.getResources().getText(R.string.flashlight_open));
        }

        IFontTextView soundSwitchIcon = (IFontTextView) mContentView.findViewById(R.id.sound_switch);
        TextView soundSwitchTxt = (TextView) mContentView.findViewById(R.id.sound_switch_text);
        if (isSoundOpen) {
            soundSwitchIcon.setText(mContentView.getResources().getText(R.string.sound_switch_selected));
            soundSwitchTxt.setText(mContentView.getResources().getText(R.string.sound_close));
        } else {
            soundSwitchIcon.setText(mContentView.getResources().getText(R.string.sound_switch_default));
            soundSwitchTxt.setText(mContentView.getResources().getText(R.string.sound_open));
        }
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * No label is refreshed here.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

}
