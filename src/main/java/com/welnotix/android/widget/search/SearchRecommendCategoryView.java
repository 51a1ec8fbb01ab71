/*
 * Shows category tags as chips in a flow layout, with a button that switches the layout between
 * limited rows and all rows. Both constructors inflate the layout and run init, which empties the
 * chips and wires the toggle. setCategories sorts the given items by sortOrder, builds one
 * TextView per item, and sends taps to itemClickListener with the item taken from the chip's tag.
 * Subclasses such as the history view reuse flowLayout directly.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.FlowLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchRecommendCategoryView extends RelativeLayout {

    private Context context;

    protected FlowLayout flowLayout; // 显示推荐类型
    private TextView toggetButton;

    protected OnItemClickListener itemClickListener;

    public SearchRecommendCategoryView(Context context) {
        this(context, null);
    }

    public SearchRecommendCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SearchRecommendCategoryView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private boolean expanded;
    /**
     * The setCategories(null) call here clears the chips and shows the view before the button is
     * wired.
     */
    private void init() {
        View.inflate(context, R.layout.search_recommend_category_layout, this);
        flowLayout = (FlowLayout) findViewById(R.id.id_recommend_catgory);
        setCategories(null);
        toggetButton = (TextView) findViewById(R.id.clear_btn);
        toggetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the stored flag through setExpanded, which also updates the
                // label.
                setExpanded(!expanded);
            }
        });

        // Starts unexpanded with the same label setExpanded(false) sets, without restoring the
        // flow layout's views.
        expanded = false;
        toggetButton.setText("收起");
        toggetButton.setVisibility(VISIBLE);
    }

    /**
     * True calls limitRows on the flow layout and false calls restoreAllViews; in both cases the
     * button label is set to match the new state.
     */
    public final void setExpanded(boolean expanded) {
        if(expanded) {
            flowLayout.limitRows();
            this.expanded = true;
            toggetButton.setText("展开");
        } else {
            flowLayout.restoreAllViews();
            this.expanded = false;
            toggetButton.setText("收起");
        }
    }


    public final void setCategories(List<CategoryItem> categories) {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            if (categories != null && categories.size() > 0) {
                // Sorts the caller's list in place by ascending sortOrder; for example, orders 3,
                // 1, 2 produce chips in order 1, 2, 3.
                Collections.sort(categories, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        CategoryItem c1 = (CategoryItem)lhs;
                        CategoryItem c2 = (CategoryItem)rhs;
                        return c1.getSortOrder() - c2.getSortOrder();
                    }
                });

                for (CategoryItem item : categories) {
                    if (flowLayout == null) {
                        continue;
                    }
                    TextView txtView = new TextView(getContext());
                    txtView.setText(item.getName());
                    txtView.setTag(item);
                    txtView.setTextSize(12);
                    txtView.setTextColor(getResources().getColor(R.color.category_search_item));
                    txtView.setBackgroundResource(R.drawable.search_category_bg);
                    MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    // Each chip gets 12dp above and 10dp to its right, converted to pixels for the
                    // screen density.
                    params.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(10), 0);
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(itemClickListener != null) {
                                CategoryItem tag = (CategoryItem) view.getTag();
                                itemClickListener.onItemClick(tag);
                            }
                        }
                    });

                    flowLayout.addView(txtView, params);
                }
            }
        }
        // Unlike the history subclass, this view is shown even when no categories are given.
        setVisibility(VISIBLE);
    }


    /**
     * 标签类
     */
    public static class CategoryItem {
        private String name;
        private long categoryId;
        /**
         * Starts at 0; resetStatus is the only code here that changes it, setting it to 2.
         */
        private long status;
        private String iconUrl;
        private int sortOrder;

        public final int getSortOrder() {
            return sortOrder;
        }

        public final void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public final long getStatus() {
            return this.status;
        }

        public final void resetStatus() {
            this.status = 2L;
        }

        public final String getIconUrl() {
            return this.iconUrl;
        }

    }



    /**
     * 推荐类型点击回调
     */
    public interface OnItemClickListener {
        /**
         * 这个标签被点击了
         *
         * @param item
         */
        void onItemClick(CategoryItem item);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops taps from being
     * delivered.
     */
    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
