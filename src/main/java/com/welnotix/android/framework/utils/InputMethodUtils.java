/*
 * Small static helpers around the soft keyboard and text input: showing and hiding the keyboard
 * through the system InputMethodManager, capping an EditText at 100 characters, laying a
 * keyboard-detecting layout over an activity, tying a button's look to input validity and reacting
 * to Enter. The only shared state is the softInputEnabled flag, which is just stored and read
 * here; the other helpers work only on the views they are given.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.widget.DetectSoftInputEventFrameLayout;

public class InputMethodUtils {

    public static boolean isSoftInputEnabled() {
        return softInputEnabled;
    }

    public static void setSoftInputEnabled(boolean softInputEnabled) {
        InputMethodUtils.softInputEnabled = softInputEnabled;
    }

    private static boolean softInputEnabled;

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // hideSoftInputFromWindow needs a window token; a view not attached to a window has none,
        // so the call is skipped.
        IBinder token = view.getWindowToken();
        if (token == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideSoftInput(Activity act) {
        if( act == null ) {
            return;
        }

        // With nothing focused this is null, and hideSoftInput(View) returns without doing
        // anything.
        View currentFocus = act.getCurrentFocus();
        hideSoftInput(currentFocus);
    }

    /**
     * v must not be null, since its context supplies the InputMethodManager.
     */
    public static void forceShowSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Caps text at 100 characters. On overflow it shows hintText and cuts the overflow off the
     * end of the newly inserted characters, wherever they were inserted. For example, at 100
     * characters, typing 5 more at the end gives start 100 and count 5, and the text is cut back
     * to 100.
     */
    public static void limitTextLength( final EditText et, final String hintText ) {
        // 设置输入最多100个字符
        final int maxLength = 100;
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if( charSequence.length() > maxLength ){
                    int overflow = 0;
                    // Only what this edit inserted can be trimmed, so overflow is the smaller of
                    // the inserted count and the excess. Example: 95 characters plus a
                    // 10-character paste gives 105, overflow min(10, 5) = 5, and 5 of the pasted
                    // characters are kept.
                    overflow = Math.min(count, charSequence.length() - maxLength);
                    // overflow is 0 when the change inserted nothing; then there is no toast and
                    // no trimming.
                    if (overflow > 0 && charSequence.length() > overflow ) {
                        Toast.makeText(
                                et.getContext(),
                                hintText,
                                Toast.LENGTH_SHORT).show();
                        // End of the kept part of the insert; the text after the insert is joined
                        // back unchanged. Example: start 40 and count 10 in a 105-character text
                        // give 45, and [0,45) plus [50,105) is 100 characters.
                        int lessLength = start + count - overflow;
                        // setText calls this watcher again with text within maxLength, so
                        // nothing repeats.
                        et.setText(TextUtils.concat(charSequence.subSequence(0, lessLength),
                                charSequence.subSequence(start + count, charSequence.length())));
                        // Puts the cursor after the kept part of the inserted text.
                        et.setSelection(lessLength);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The detector is added over the whole content area with MATCH_PARENT on both axes, then
     * configured and given the id layout_detect_input so it can be found later with findViewById.
     */
    public static void addSoftInputDetector(Activity activity) {
        DetectSoftInputEventFrameLayout detector = new DetectSoftInputEventFrameLayout(activity);
        activity.addContentView(detector, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        detector.clearSoftInputEventListener();
        detector.setHideInputOnTouch(true);
        detector.clearTouchIntercept();
        detector.setId(R.id.layout_detect_input);
    }

    public interface OnSoftInputEventListener {

    }

    /**
     * Checked after every text change to pick the apply button's background.
     */
    public interface InputChecker {
        boolean isValid();
    }

    public static void bindApplyButtonState(final View applyButton, final InputChecker inputChecker, EditText... editTexts) {
        // Watches editTexts[0] and editTexts[1] only, so at least two fields must be passed; any
        // further ones are not watched.
        for(int i = 0; i < 2; i++) {
            editTexts[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    applyButton.setBackgroundResource(inputChecker.isValid() ? R.drawable.selector_apply_star_btn : R.drawable.shape_gray_corners_bg);
                    // Setting a background resource applies the drawable's own padding, so padding
                    // is reset to zero after each swap.
                    applyButton.setPadding(0, 0, 0, 0);
                }
            });
        }
    }

    public static abstract class OnEnterKeyDownListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is consumed; its key-up and all other keys return false
            // and go on to the view's default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                onEnterPressed(view);
                return true;
            }

            return false;
        }

        public abstract void onEnterPressed(View view);
    }
}
