/*
 * Bottom input bar for a group chat that switches between a hold-to-record voice button and a text
 * input with an expression panel, and passes typed text to a listener. init inflates the layout,
 * wires one shared click listener and an Enter-key listener to the child views, and takes a length
 * limit from the logged-in user's level. A text watcher trims input past that limit, updates a
 * remaining-count label and recolors the send button. The bar observes the input-method-opened
 * notification so it can hide the expression panel when the soft keyboard opens; it registers
 * while attached and unregisters on detach. Callers set the send and record listeners after
 * construction.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.expression.ExpressionPanel;
import com.umeng.analytics.MobclickAgent;

public class GroupBottomToolbar extends LinearLayout implements OnDataChangeObserver {
    private RecordButton recordButton;
    private View textInputLayout;
    private ImageView voiceToggleButton;
    private ImageView textToggleButton;
    private RoundTextView sendButton;
    private ExpressionPanel expressionPanel;
    private EditText inputEditText;
    private OnSendInputListener sendInputListener;
    /**
     * Default cap for users who are not logged in; init replaces it with the level's send limit
     * for logged-in users. afterTextChanged trims whenever this is above zero, so the 70 still
     * caps anonymous input.
     */
    private int maxInputLength = 70;
    private TextView writeCountText;

    /**
     * Sends the current text on key-down and returns true so the EditText does not handle that
     * Enter itself; the matching key-up returns false. The text is not cleared here, so clearing
     * is left to the listener.
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (sendInputListener != null) {
                        sendInputListener.onSendInput(inputEditText.getText().toString());
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Shared by the voice toggle, text toggle, expression button and send button, dispatched by
     * view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_group_voice:
                    // Voice mode uses INVISIBLE for the text layout so it keeps its space, and
                    // stops any running slide animation before hiding the expression panel at
                    // once.
                    voiceToggleButton.setVisibility(View.GONE);
                    textToggleButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    textInputLayout.setVisibility(View.INVISIBLE);
                    expressionPanel.clearAnimation();
                    expressionPanel.setVisibility(View.GONE);
                    break;
                case R.id.img_group_text:
                    // Switching back to text mode does not reopen the expression panel.
                    voiceToggleButton.setVisibility(View.VISIBLE);
                    textToggleButton.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                    textInputLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.img_group_expression:
                    toggleExpressionPanel();
                    break;
                case R.id.txt_group_text_send:
                    if (sendInputListener != null) {
                        sendInputListener.onSendInput(inputEditText.getText().toString());
                    }
                    // Reports a fixed analytics event on every send tap, even when no listener is
                    // set.
                    MobclickAgent.onEvent(getContext(),
                            "\u804a\u5929\u53d1\u9001\u6d88\u606f\u6309\u94ae\u70b9\u51fb\u6b21\u6570",
                            "\u5c0f\u7a9d\u804a\u5929\u53d1\u9001\u6d88\u606f\u957f\u6309");
                    break;
            }
        }
    };

    public GroupBottomToolbar(Context context) {
        super(context);
        init(context);
    }

    public GroupBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout must be inflated into this view before any findViewById call below can find the
     * children.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.merge_group_bottom, this);

        recordButton = (RecordButton) findViewById(R.id.btn_group_record);

        textInputLayout = findViewById(R.id.layout_group_text_input);

        voiceToggleButton = (ImageView) findViewById(R.id.img_group_voice);
        voiceToggleButton.setOnClickListener(clickListener);
        textToggleButton = (ImageView) findViewById(R.id.img_group_text);
        textToggleButton.setOnClickListener(clickListener);

        sendButton = (RoundTextView) findViewById(R.id.txt_group_text_send);
        sendButton.setOnClickListener(clickListener);

        expressionPanel = (ExpressionPanel) findViewById(R.id.layout_group_expression);
        expressionPanel.resetTabs();

        inputEditText = (EditText) findViewById(R.id.et_group_input);
        inputEditText.setOnKeyListener(keyListener);
        // Links the expression panel to the input field so chosen expressions can go into it.
        expressionPanel.bindEditText(inputEditText);
        writeCountText = (TextView) findViewById(R.id.txt_writ_count);
        View expressionBtn = findViewById(R.id.img_group_expression);
        expressionBtn.setOnClickListener(clickListener);
        // Read once at construction, so a login after the bar is built does not change the limit.
        if (UserUtils.isLoggedIn()) {
            maxInputLength = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData()).getSendLimit();
        }
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Worked example with limit 70: 68 characters plus a 5-character paste at start 68
                // gives length 73, exceedCount 68+5-70 = 3, index 73-3 = 70, so the text is cut to
                // its first 70 characters and the cursor moves to the end. Trimming always cuts
                // from the end of the whole text, not from the inserted range.
                if (UserUtils.isLoggedIn()) {    //登录用户增加长度限制
                    if (s.length() > maxInputLength) {
                        int exceedCount = 0;
                        if (start == 0 && count > before) {
                            exceedCount = count - maxInputLength;
                        }
                        if (start > 0) {
                            exceedCount = start + count - maxInputLength;
                        }
                        if (exceedCount > 0 && s.length() > exceedCount) {
                            int index = s.length() - exceedCount;
                            inputEditText.setText(s.subSequence(0, index));
                            inputEditText.setSelection(index);
                        }
                    }
                    // Shows the characters remaining, e.g. 12 typed with limit 70 shows "58"; an
                    // empty field shows a blank label.
                    writeCountText.setText(inputEditText.getText().length() > 0 ? String.valueOf(maxInputLength - inputEditText.getText().length()) : "");
                    RoundViewDelegate delegate = sendButton.getDelegate();
                    // The send button turns purple with text and the disabled color without it,
                    // but only while the keyboard or expression panel is up; otherwise its color
                    // is left unchanged.
                    if ((InputMethodUtils.isSoftInputEnabled() || isExpressionPanelShowing()) && inputEditText.getText().length() > 0) {
                        delegate.setSolidColor(getResources().getColor(R.color.color_txt_purple));
                    } else if ((InputMethodUtils.isSoftInputEnabled() || isExpressionPanelShowing()) && inputEditText.getText().length() == 0) {
                        delegate.setSolidColor(getResources().getColor(R.color.disabled_backgroud_color));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every user. Example: 72 characters with limit 70 gives exceededCount 2,
                // deleting range 70 to 72, then resets the text and puts the cursor at the end.
                if (maxInputLength > 0) {
                    int exceededCount = s.length() - maxInputLength;

                    if (exceededCount > 0) {
                        s.delete(s.length() - exceededCount, s.length());
                        inputEditText.setText(s);
                        inputEditText.setSelection(s.length());
                    }
                }
            }
        });

        DataChangeNotification.getInstance().registerObserver(IssueKey.INPUT_METHOD_OPENED, this);
    }

    private boolean isExpressionPanelShowing() {
        return expressionPanel.getVisibility() == View.VISIBLE;
    }

    public final void setRecordStateListener(RecordButton.OnStateChangeListener listener) {
        recordButton.setOnStateChangeListener(listener);
    }

    public final void setSendInputListener(OnSendInputListener listener) {
        sendInputListener = listener;
    }

    /**
     * Registers again on each attach, so observation resumes after the view is detached and
     * reattached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().registerObserver(IssueKey.INPUT_METHOD_OPENED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this observer from the notification center so a detached bar receives no further
        // callbacks.
        DataChangeNotification.getInstance().unregisterObserver(this);
    }

    /**
     * When the keyboard opens, the expression panel is hidden so both do not take screen space;
     * the layout request is posted to run on a later turn of the message loop.
     */
    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            if (isExpressionPanelVisible()) {
                expressionPanel.setVisibility(GONE);
                expressionPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        expressionPanel.requestLayout();
                    }
                });
            }
        }
    }

    public final boolean isExpressionPanelVisible() {
        return expressionPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the panel when it is GONE and closes it when it is VISIBLE, hiding the soft keyboard
     * first when opening. The slide uses the panel's current height as the travel distance,
     * reversed between opening and closing, and the final visibility is applied only when the
     * animation ends.
     */
    public final void toggleExpressionPanel() {
        final int visibility = expressionPanel.getVisibility();
        if (visibility == View.GONE && InputMethodUtils.isSoftInputEnabled()) {
            InputMethodUtils.hideSoftInput(inputEditText);
        }
        Animation anim;
        if (visibility == View.VISIBLE) {
            anim = AnimationUtils.createSingleAxisTranslateAnimation(0.0F, 0.0F, expressionPanel.getHeight(), 200L, false);
        } else {
            anim = AnimationUtils.createSingleAxisTranslateAnimation(0.0F, expressionPanel.getHeight(), 0.0F, 200L, false);
        }
        expressionPanel.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                expressionPanel.clearAnimation();
                // Uses the visibility captured before the animation, not the current one, so a
                // visibility change made during the slide is overwritten here.
                expressionPanel.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public final EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * Receives the raw field text from both the Enter key and the send button, with no trimming or
     * empty check.
     */
    public interface OnSendInputListener {
        void onSendInput(String text);
    }
}
