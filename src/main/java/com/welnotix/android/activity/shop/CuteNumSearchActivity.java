/*
 * Search screen for cute numbers: a custom search action bar feeds its text into a
 * CuteNumSearchResultView that fills the content. Each text change runs a search with the whole
 * current keyword, and emptying the field hides the results. Tapping the result view itself closes
 * the screen.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.search.SearchCustomActionBar;
import com.welnotix.android.widget.shop.CuteNumSearchResultView;

public class CuteNumSearchActivity extends ActionBarActivity {

    private SearchCustomActionBar mSearchActionBar;
    private CuteNumSearchResultView mSearchResultView;

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the result view is given this listener, so a tap on it closes the screen.
            if (view == mSearchResultView) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSearchResultView = new CuteNumSearchResultView(this);
        setContentView(this.mSearchResultView);
        InputMethodUtils.addSoftInputDetector(this);
        this.mSearchResultView.setOnClickListener(mClickListener);
        this.mSearchActionBar = new SearchCustomActionBar(this);
        getActionBarController().setCustomView(this.mSearchActionBar);
        getActionBarController().showCustomPage();
        // The search button is hidden because a search runs on every text change.
        this.mSearchActionBar.findViewById(R.id.search_btn).setVisibility(View.GONE);
        this.mSearchActionBar.getEditText().setHint(R.string.search_cute_num_hint);
        this.mSearchActionBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches with the whole current text, so each keystroke searches the full
                // keyword; an empty field hides results instead of searching.
                String keyword = CuteNumSearchActivity.this.mSearchActionBar.getEditText().getText().toString();
                if(StringUtils.isEmpty(keyword)) {
                    CuteNumSearchActivity.this.mSearchResultView.hideResult();
                } else {
                    // Passing false keeps the keyboard open while the user types.
                    search(keyword, false);
                }
            }
        });
    }

    /**
     * Sends the keyword to the result view, then hides the soft keyboard only when needHideInput
     * is true.
     */
    private void search(String keyword, boolean needHideInput) {
        this.mSearchResultView.searchCuteNum(keyword);
        if(needHideInput) {
            InputMethodUtils.hideSoftInput(this);
        }
    }
}
