/*
 * Shows past search words as tappable chips, reusing the parent category view's header and flow
 * layout. After XML inflation, the inherited title and button are relabelled for history, and the
 * button clears the chips and the cached history and then hides the view. setHistoryItems builds
 * one TextView per word. A tap passes the word from the chip's tag to the listener set through
 * setOnHistorySearchItemClickListener.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.SearchHistoryRecordResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.List;

/**
 * 显示搜索历史
 */
public class SearchHistoryView extends SearchRecommendCategoryView {

    private TextView clearButton;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs only when inflated from XML, after the parent constructor has built the layout. The
     * clear button is the same view the parent wired as its expand toggle, so the listener set
     * here replaces that toggle.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((TextView)findViewById(R.id.id_title)).setText("搜索历史");
        clearButton = (TextView) findViewById(R.id.clear_btn);
        clearButton.setText("清空");
        flowLayout.removeAllViews();
        clearButton.setVisibility(VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null removes every chip and hides the view; the cached history list is then
                // emptied in place and written back.
                setHistoryItems(null);
                SearchHistoryRecordResult result = Cache.getSearchHistoryWord();
                result.getDataList().clear();
                Cache.setSearchHistoryWord(result);

                SearchHistoryView.this.setVisibility(GONE);
            }
        });
    }

    public final void setHistoryItems(List<String> items) {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            if (items != null && items.size() > 0) {
                for (String item : items) {
                    if (flowLayout == null) {
                        continue;
                    }
                    TextView txtView = new TextView(getContext());
                    txtView.setText(item);
                    txtView.setTag(item);
                    txtView.setTextSize(12);
                    txtView.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
                    txtView.setTextColor(getResources().getColor(R.color.color_history_live_state_rest));
                    txtView.setBackgroundResource(R.drawable.search_history_item_bg);
                    MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    // Margins and padding go through dpToPx so chip spacing scales with screen
                    // density: 12dp above and 10dp to the right of each chip.
                    params.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(10), 0);
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(historyItemClickListener != null) {
                                String name = (String) view.getTag();
                                historyItemClickListener.onHistoryItemClick(name);
                            }
                        }
                    });

                    flowLayout.addView(txtView, params);
                }
            } else {
                // A null or empty list hides the view and returns before the VISIBLE below; if
                // flowLayout is null, the view is still shown.
                setVisibility(GONE);
                return;
            }
        }
        setVisibility(VISIBLE);
    }

    public final void setOnHistorySearchItemClickListener(OnHistorySearchItemClickListener listener) {
        this.historyItemClickListener = listener;
    }

    public interface OnHistorySearchItemClickListener {
        /**
         * A item was clicked.
         *
         * @param word the history word
         */
        void onHistoryItemClick(String word);
    }

    OnHistorySearchItemClickListener historyItemClickListener;
}
