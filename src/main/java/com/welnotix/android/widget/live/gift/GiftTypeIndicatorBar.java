/*
 * Builds and drives a horizontal strip of gift category labels from the cached gift list. The
 * strip holds a recently-used label first, then one label per category, then a blank label that
 * stands for the bag, which is shown by a separate bag icon. loadCategories fills categoryViews
 * and categoryIds at the same index, so a label's position always finds its id. It then restores
 * the saved category through selectCategory, which highlights, enlarges and centres a label. Taps
 * go through onClick, which reports the label's id to the listener, and selectBag sends bag icon
 * taps to the last label.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.ComputableHorizontalScrollView;

import java.util.List;

public class GiftTypeIndicatorBar extends RelativeLayout implements View.OnClickListener {

    private ComputableHorizontalScrollView scrollView;
    private LinearLayout categoryLayout;
    /**
     * Label views in display order; the same index in categoryIds holds that label's id: -2 for
     * recently used, -1 for the bag, otherwise the category id.
     */
    private View[] categoryViews;
    private long[] categoryIds;
    private OnGiftTypeSwitchedListener listener;

    private View bagView;
    private ImageView bagImageView;

    /**
     * Marker shown while the "new_gift_in_bag" preference is true.
     */
    private ImageView newIcon;

    public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnGiftTypeSwitchedListener(final OnGiftTypeSwitchedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until the gift list cache is filled. Otherwise it replaces every label and both
     * arrays, so calling it again after the cache changes rebuilds the whole strip.
     */
    public final void loadCategories() {
        if (GiftUtils.getGiftListCache() == null) {
            return;
        }
        categoryLayout.removeAllViews();

        // The last category a gift was sent from; 0 when none is stored.
        final long sendCategoryId = Preferences.getLongPref("send_category_id", 0L);

        int initialIndex = 0;

        List<GiftListResult.Category> categories = GiftUtils.getGiftListCache().getData().getCategoryList();

        // 最近使用 + N个分类 + 背包
        final int indexCount = categories.size() + 2;

        categoryViews = new View[indexCount];
        categoryIds = new long[indexCount];

        for (int i = 0; i < indexCount; ++i) {

            View view = inflate(getContext(), R.layout.gift_category_label, null);

            TextView nameTextView = (TextView) view.findViewById(R.id.gift_category_name);

            if (LiveCommonData.isGroupNameFlag()) {
                nameTextView.setTextColor(getResources().getColorStateList(R.color.xml_mobile_gift_label_text));
            }
            long categoryId = 0;

            // j maps a label position to its category index: it is -1 for the first label and
            // categories.size() for the last, so neither of those reads the list.
            int j = i - 1;

            if (i == 0) {
                nameTextView.setText(R.string.latest_used);
                categoryId = -2L;
            }
            else if (i == (indexCount - 1)) {
                nameTextView.setText("  ");
                categoryId = -1L;
            }
            else {
                nameTextView.setText(categories.get(j).getName());
                categoryId = categories.get(j).getId();
            }

            // 平分宽度
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;

            categoryLayout.addView(view, layoutParams);
            categoryViews[i] = view;
            categoryIds[i] = categoryId;
            view.setOnClickListener(this);
            // A stored id that matches a real category picks that label; the special stored ids
            // are handled after the loop.
            if (j >= 0 && j < categories.size()) {
                if (sendCategoryId == categories.get(j).getId()) {
                    initialIndex = i;
                }
            }
        }

        // Special stored ids override the loop: -1 picks the bag label (index 4 with three
        // categories), -2 picks recently used, and 0 (nothing stored) picks the first real
        // category at index 1.
        if (sendCategoryId == -1L) {
            initialIndex = categories.size() + 1;
        }
        else if (sendCategoryId == -2L) {
            initialIndex = 0;
        }
        else if (sendCategoryId == 0L) {
            initialIndex = 1;
        }

        final int index = initialIndex;
        // Posted so that selection runs after layout, when the label and scroll view widths used
        // for centring are known.
        post(new Runnable() {
            @Override
            public void run() {
                selectCategory(index);
            }
        });
        updateNewIcon();
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);
            for (int i = 0; i < categoryViews.length; ++i) {
                if (v == categoryViews[i]) {
                    if (listener != null) {
                        listener.onGiftTypeSwitched(categoryIds[i]);
                    }
                }
                else {
                    categoryViews[i].setSelected(false);
                }
            }
        }
    }

    /**
     * Resets every label to 14sp and unselected, then marks the label at index with 16sp; index
     * must lie within categoryViews.
     */
    public final void selectCategory(int index) {
        for (View view : categoryViews) {
            view.setSelected(false);
            TextView tv = (TextView) view.findViewById(R.id.gift_category_name);
            if (tv != null) {
                tv.setTextSize(14);
            }
        }

        TextView tv = (TextView) categoryViews[index].findViewById(R.id.gift_category_name);
        if (tv != null) {
            tv.setTextSize(16);
        }
        categoryViews[index].setSelected(true);

        // Scrolls so the label's midpoint lands at the view's centre, clamped to the content.
        // Example: view width 400, scrollX 0, label spanning 500 to 600 gives distance 550 - 200 =
        // 350, and 350 + 400 fits in a content width of 800. A label spanning 700 to 800 gives
        // 550, which would end at 950, so it is cut to 800 - 400 - 0 = 400.
        int center = scrollView.getWidth() / 2;

        int distance = (categoryViews[index].getLeft() - scrollView.getScrollX() + categoryViews[index].getRight() - scrollView.getScrollX()) / 2 - center;

        if (scrollView.getScrollX() + distance < 0) {
            distance = -scrollView.getScrollX();
        }
        if (scrollView.getScrollX() + distance + scrollView.getWidth() > categoryLayout.getWidth()) {
            distance = categoryLayout.getWidth() - scrollView.getWidth() - scrollView.getScrollX();
        }

        if (distance != 0) {
            scrollView.scrollBy(distance, 0);
        }

        // The last index is the bag: it shows the pressed bag image and clears the new-gift flag.
        // Any other index restores the normal image and re-reads the flag to show or hide the
        // marker.
        if (index >= (categoryIds.length - 1)) {
            bagImageView.setSelected(true);
            if (LiveCommonData.isGroupNameFlag()) {
                bagImageView.setImageResource(R.drawable.img_mobile_gift_list_bag_pressed);
            }
            else {
                bagImageView.setImageResource(R.drawable.img_gift_list_bag_pressed);
            }
            Preferences.edit().putBoolean("new_gift_in_bag", false).apply();
        }
        else {
            bagImageView.setSelected(false);

            if (LiveCommonData.isGroupNameFlag()) {
                bagImageView.setImageResource(R.drawable.img_mobile_gift_list_bag);
            }
            else {
                bagImageView.setImageResource(R.drawable.img_gift_list_bag);
            }

            updateNewIcon();
        }
    }

    /**
     * Returns the text of the label at index, or null when that label has no name view; index must
     * be in range.
     */
    public final String getCategoryName(int index) {
        View view = categoryViews[index];
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.gift_category_name);
            if (tv != null) {
                return tv.getText().toString();
            }
        }

        return null;
    }

    private void updateNewIcon() {
        if (Preferences.getBooleanPref("new_gift_in_bag", false)) {
            newIcon.setVisibility(View.VISIBLE);
        }
        else {
            newIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up here because they exist only after inflation. loadCategories
        // needs categoryLayout, so it runs last.
        scrollView = (ComputableHorizontalScrollView) findViewById(R.id.scroll_view);

        categoryLayout = (LinearLayout) findViewById(R.id.gift_category);

        bagView = findViewById(R.id.bag_view);
        bagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBag();
            }
        });

        bagImageView = (ImageView) findViewById(R.id.bag_image_view);
        newIcon = (ImageView) findViewById(R.id.new_mark_new);

        // With the flag set, the inner layout turns transparent over the title background colour;
        // otherwise the bar is white.
        if (LiveCommonData.isGroupNameFlag()) {
            RelativeLayout giftIndicatorLayout = (RelativeLayout) findViewById(R.id.id_gift_indicator_layout);
            giftIndicatorLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            setBackgroundColor(getResources().getColor(R.color.color_mobile_gift_title_bg));
        }
        else {
            setBackgroundColor(getResources().getColor(R.color.white));
        }

        loadCategories();
    }

    /**
     * Clicks the bag label, which goes through onClick and reports -1 unless that label is already
     * selected, then shows the pressed bag image. If the arrays were never built, the exception is
     * caught and nothing changes.
     */
    public final void selectBag() {
        try {
            categoryViews[categoryIds.length - 1].performClick();
            bagImageView.setSelected(true);
            if (LiveCommonData.isGroupNameFlag()) {
                bagImageView.setImageResource(R.drawable.img_mobile_gift_list_bag_pressed);
            }
            else {
                bagImageView.setImageResource(R.drawable.img_gift_list_bag_pressed);
            }
        }
        catch (final Exception exception) {

        }
    }
}
