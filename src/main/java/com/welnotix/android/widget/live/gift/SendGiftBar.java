/*
 * A bar for choosing how many of the focused gift to send and for toggling a marquee option. While
 * attached, it listens for ISSUE_GIFT_REQUEST_FOCUS to learn the focused gift. Whenever that gift
 * or the count text changes, updateCheckboxEnabled unchecks the marquee box and enables it only
 * when count times coin price reaches 5000. The count comes from SendGiftCountSelectorPopWindow,
 * and a non-positive choice opens an AmountInputKeyboard whose onDone writes the typed number
 * back. countPopupShowing and the triangle icon follow the popup's state, which the popup reports
 * through onSendGiftCountDismiss.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.live.AmountInputKeyboard;
import com.welnotix.android.widget.live.SendGiftCountSelectorPopWindow;

public class SendGiftBar extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver,
        AmountInputKeyboard.OnKeyboardDoneListener, SendGiftCountSelectorPopWindow.OnSendGiftCountSelectListener {

    /**
     * Null until the first focus event, and updateCheckboxEnabled does nothing while it is null.
     */
    private GiftListResult.Gift focusedGift;
    private ImageView marqueeCheckbox;
    private View marqueeLayout;
    private TextView countEdit;
    private ImageView countEditIcon;
    private boolean countPopupShowing;
    private SendGiftCountSelectorPopWindow countPopWindow;
    /**
     * Passed to the popup each time it opens, and 0 until setGiftCount is called.
     */
    private int giftCount = 0;

    public SendGiftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built here with this bar as the listener, so count choices and dismissals come back to
        // this class.
        countPopWindow = new SendGiftCountSelectorPopWindow(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.count_edit_layout).setOnClickListener(this);
        countEditIcon = (ImageView) findViewById(R.id.id_count_edit_icon);
        countEdit = (TextView) findViewById(R.id.count_edit);
        // Every count change, whether from the popup, the keyboard or resetCountToOne, checks the
        // marquee threshold again.
        countEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCheckboxEnabled();
            }
        });
        countPopupShowing = false;

        marqueeCheckbox = (ImageView) findViewById(R.id.send_gift_marquee_checkbox);
        // The box starts unchecked and enabled until a focused gift is known.
        marqueeCheckbox.setSelected(false);
        marqueeCheckbox.setEnabled(true);
        marqueeLayout = findViewById(R.id.marquee_checkbox_layout);
        // Toggles the checked state. updateCheckboxEnabled disables this layout below the
        // threshold, and a disabled view does not perform clicks.
        marqueeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !marqueeCheckbox.isSelected();
                marqueeCheckbox.setSelected(checked);
            }
        });

        if (LiveCommonData.isMobileRoom()) {
            setBackgroundColor(getResources().getColor(R.color.color_mobile_gift_bg));
            ((TextView) findViewById(R.id.count_edit)).setTextColor(getResources().getColor(R.color.white));
            ((IFontTextView) findViewById(R.id.my_coins_title)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.my_coins)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.id_send_gift_bar_marque)).setTextColor(getResources().getColor(
                    R.color.white));
            countEditIcon.setImageResource(R.drawable.icon_white_triangle_up);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the notification singleton only calls
        // back while the bar is in a window.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only a gift object sent under the focus key is taken; any other key or value is ignored.
        if (IssueKey.ISSUE_GIFT_REQUEST_FOCUS.equals(key) && value != null && value instanceof
                GiftListResult.Gift) {
            focusedGift = (GiftListResult.Gift) value;
            updateCheckboxEnabled();
        }
    }

    public final void setGiftCount(int count) {
        this.giftCount = count;
    }

    public final void dismissCountPopup() {
        // Does nothing unless the popup is showing. Otherwise it clears the flag and points the
        // arrow back up.
        if (countPopWindow != null && countPopWindow.isShowing()) {
            countPopWindow.dismiss();
            countPopupShowing = false;
            if (LiveCommonData.isMobileRoom()) {
                countEditIcon.setImageResource(R.drawable.icon_white_triangle_up);
            } else {
                countEditIcon.setImageResource(R.drawable.icon_purple_triangle_up);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.count_edit_layout:
                // The icon is picked from the state before the toggle. When the popup is closed,
                // the arrow turns down and the flag becomes true. The popup is then shown at this
                // view with a 140dp argument and giftCount.
                if (LiveCommonData.isMobileRoom()) {
                    countEditIcon.setImageResource(countPopupShowing ? R.drawable.icon_white_triangle_up
                            : R.drawable.icon_white_triangle_down);
                } else {
                    countEditIcon.setImageResource(countPopupShowing ? R.drawable.icon_purple_triangle_up
                            : R.drawable.icon_purple_triangle_down);
                }
                countPopupShowing = !countPopupShowing;
                countPopWindow.showAtAnchor(view, DisplayUtils.dpToPx(140), giftCount);
                break;
        }
    }

    public final void resetCountToOne() {
        // Setting the text fires the TextWatcher, so the marquee state is checked again.
        countEdit.setText("1");
    }

    @Override
    public final void onSendGiftCountSelected(int count) {
        // A positive count is written straight into the field. Zero or less opens the number
        // keyboard, preset with the current text or with 0 if that text does not parse.
        if (count > 0) {
            countEdit.setText(String.valueOf(count));
        } else {
            int value = 0;
            try {
                value = Integer.parseInt(countEdit.getText().toString());
            } catch (Exception e) {
            }
            AmountInputKeyboard keyboard = new AmountInputKeyboard(getContext());
            keyboard.setValue(value);
            keyboard.setOnKeyboardDoneListener(this);

            View anchor = countEdit;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            final int screenHeight = DisplayUtils.getScreenHeight();
            final int screenWidth = DisplayUtils.getScreenWidth();
            // The distance from the anchor's top to the bottom of the screen. For example, a
            // 1920px screen and an anchor at 1700 give 220, which is passed as -220 below API 24
            // and +220 from API 24.
            int y = screenHeight - location[1];
            int maxHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(100);
            // Measured with the screen width and the screen height minus 100dp as upper bounds,
            // and the popup is then sized to exactly the measured result.
            keyboard.getContentView().measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            int keyboardHeight = keyboard.getContentView().getMeasuredHeight();
            keyboard.setWidth(keyboard.getContentView().getMeasuredWidth());
            keyboard.setHeight(keyboardHeight);
            keyboard.showAsDropDown(anchor, 0, Build.VERSION.SDK_INT < 24 ? -y : y);
        }
    }

    @Override
    public final void onSendGiftCountDismiss() {
        countPopupShowing = false;
        if (LiveCommonData.isMobileRoom()) {
            countEditIcon.setImageResource(R.drawable.icon_white_triangle_up);
        } else {
            countEditIcon.setImageResource(R.drawable.icon_purple_triangle_up);
        }
    }

    public final void updateCheckboxEnabled() {
        if (focusedGift != null) {
            // Text that does not parse counts as 0, which keeps the marquee disabled. With price
            // 1000, a count of 5 gives 5000 and enables it, while 4 gives 4000 and disables it.
            // Both branches uncheck the box, so any count or gift change clears the marquee
            // choice.
            long price = focusedGift.getCoinPrice();
            long count = 0;
            try {
                count = Integer.parseInt(countEdit.getText().toString());
            } catch (Exception e) {
            }
            if (count * price < 5000L) {
                marqueeCheckbox.setSelected(false);
                marqueeCheckbox.setEnabled(false);
                marqueeLayout.setEnabled(false);
            } else {
                marqueeCheckbox.setSelected(false);
                marqueeCheckbox.setEnabled(true);
                marqueeLayout.setEnabled(true);
            }
        }
    }

    @Override
    public final void onDone(int value) {
        countEdit.setText(String.valueOf(value));
    }

}
