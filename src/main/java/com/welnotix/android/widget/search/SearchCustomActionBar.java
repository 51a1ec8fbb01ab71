/*
 * Builds a horizontal search bar from an inflated layout, with back and search buttons sharing one
 * click listener and a text field whose clear icon is turned on. Back finishes the host activity
 * when the context is one. Search calls the public searchListener, which callers assign directly,
 * and does nothing while it is null. Callers read the query through getEditText.
 */
package com.welnotix.android.widget.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.ClearEditText;

/**
 *
 * 搜索框
 *
 */
public class SearchCustomActionBar extends LinearLayout {
    private ClearEditText searchEditText;


    public SearchCustomActionBar(Context context) {
        super(context);
        init(context);
    }

    public SearchCustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        // Inflating into this bar makes the layout's views its children, so the findViewById calls
        // below find them.
        View.inflate(context, R.layout.layout_search_action_bar, this);

        findViewById(R.id.img_abc_back).setOnClickListener(clickListener);
        findViewById(R.id.search_btn).setOnClickListener(clickListener);
        searchEditText = (ClearEditText) findViewById(R.id.et_search_action_bar);
        searchEditText.enableClearIcon();
    }

    public final EditText getEditText() {
        return searchEditText;
    }



    /**
     * Field initializers run before the constructor body, so this listener already exists by the
     * time init attaches it.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_abc_back:
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                    break;
            }

            if( v.getId() == R.id.search_btn) {
                if(searchListener != null) {
                    searchListener.execSearch();
                }
            }
        }
    };


    public SearchListener searchListener;
    public interface SearchListener {
        void execSearch();
    }
}
