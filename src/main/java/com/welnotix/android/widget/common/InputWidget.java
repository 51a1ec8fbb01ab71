/*
 * Input bar that inflates its own layout, links its text box to an expression panel and caps the
 * text length. A key listener consumes Enter, a click listener routes the expression and send
 * buttons, and a text watcher trims input past maxLength. The widget observes INPUT_METHOD_OPENED
 * through DataChangeNotification and closes the expression panel when that key fires.
 * toggleExpressionPanel slides the panel in or out, and it hides the soft keyboard when it opens
 * the panel.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.widget.expression.ExpressionPanel;

public class InputWidget extends LinearLayout implements OnDataChangeObserver
{
    private EditText inputBox;
    /**
     * Cap applied by the text watcher; only values above zero enforce it, and zero, the default,
     * means no limit.
     */
    private int maxLength;
    protected ExpressionPanel expressionPanel;
    private OnSendInputListener sendListener;
    private android.view.View.OnClickListener clickListener;
    private android.view.View.OnKeyListener keyListener;
    private TextWatcher textWatcher;

    public InputWidget(Context context, AttributeSet attributeset)
    {
		super(context, attributeset);
        clickListener = new android.view.View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Only the send button gets past the switch; the expression button toggles the
                // panel, and any other id returns at once.
                switch (view.getId())
                {
                default:
                    return;

                case R.id.id_expression: 
                    toggleExpressionPanel();
                    return;

                case R.id.id_send_msg_btn: 
                    break;
                }
                if (sendListener != null)
                {
                    inputBox.getText().toString();
                }
            }
            
        };
        keyListener = new android.view.View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent keyevent)
            {
                boolean flag = false;
                // Enter is consumed on press only, and the release falls through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (sendListener != null)
                    {
                        inputBox.getText().toString();
                    }
                    flag = true;
                }
                return flag;
            }
            
        };
        textWatcher = new TextWatcher()
        {

            public void afterTextChanged(Editable editable)
            {
                if (maxLength > 0)
                {
                    // Counts the excess characters: with maxLength 10 and 13 characters typed, i
                    // is 3, so delete(10, 13) keeps the first 10.
                    int i = editable.length() - maxLength;
                    if (i > 0)
                    {
                        editable.delete(editable.length() - i, editable.length());
                        // setText re-enters this watcher, but the text now has exactly maxLength
                        // characters, so i is 0 and no second trim runs; setSelection then moves
                        // the cursor back to the end.
                        inputBox.setText(editable);
                        inputBox.setSelection(editable.length());
                    }
                }
            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

            public void onTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }
        };
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xffffffff);
        // The merge layout is inflated straight into this LinearLayout, and the findViewById
        // lookups below only work after this step.
        inflate(context, R.layout.merge_input_widget, this);
        expressionPanel = (ExpressionPanel)findViewById(R.id.layout_expression);
        inputBox = (EditText)findViewById(R.id.input_box);
        inputBox.setOnKeyListener(keyListener);
        inputBox.addTextChangedListener(textWatcher);
        expressionPanel.bindEditText(inputBox);
        findViewById(R.id.id_expression).setOnClickListener(clickListener);
        findViewById(R.id.id_send_msg_btn).setOnClickListener(clickListener);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registering again on attach restores the observer after an earlier detach removed it.
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public void onDataChanged(IssueKey issuekey, Object obj)
    {
        // Acts only for INPUT_METHOD_OPENED and only while the panel is visible; it hides the
        // panel and uses post to request layout on a later turn of the message loop.
        if (IssueKey.INPUT_METHOD_OPENED.equals(issuekey) && (expressionPanel.getVisibility() == View.VISIBLE))
        {
            expressionPanel.setVisibility(View.GONE);
            expressionPanel.post(new Runnable() {
            	public void run(){
            		expressionPanel.requestLayout();
            	}
            });
        }
    }
    
    public final void toggleExpressionPanel()
    {
    	// The starting visibility is captured once, so the end callback picks the final state from
    	// where the toggle began.
    	final int visibility = expressionPanel.getVisibility();
        // The keyboard is hidden only when the panel is about to open and soft input is enabled.
        if (visibility == View.GONE && InputMethodUtils.isSoftInputEnabled())
        {
        	InputMethodUtils.hideSoftInput(inputBox);
        }
        Animation animation;
        // A visible panel animates with the values 0 then its height, and a hidden one with its
        // height then 0, both with the same 200L argument.
        if (visibility == View.VISIBLE)
        {
            animation = AnimationUtils.createSingleAxisTranslateAnimation(0.0F, 0.0F, expressionPanel.getHeight(), 200L, false);
        } else
        {
            animation = AnimationUtils.createSingleAxisTranslateAnimation(0.0F, expressionPanel.getHeight(), 0.0F, 200L, false);
        }
        expressionPanel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationEnd(Animation animation){
        		expressionPanel.clearAnimation();
        		// A panel that was gone ends visible, and any other state ends gone.
        		expressionPanel.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        	}
        	public void onAnimationRepeat(Animation animation){}
        	public void onAnimationStart(Animation animation){}
        	
        });
    }


    public static interface OnSendInputListener
    {
    }

}
