/*
 * Shows one page of gifts in a grid and tracks which gift is selected. The list comes in through
 * setGiftList or setBagGiftList, and the inner adapter binds each gift to a recycled row. The row
 * at selectedIndex gets a visible border and a looping scale animation. Tapping a row, or calling
 * selectGiftById, updates the selection fields and rebinds the grid. It then broadcasts the gift
 * id under ISSUE_GIFT_SELECT and the gift object under ISSUE_GIFT_REQUEST_FOCUS. onFinishInflate
 * creates the adapter and finds the empty view, so every setter here needs inflation to have
 * finished first.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.RelativeLayoutWithRelativeScreenRatio;

import java.util.List;

public class NestedGiftPage extends FrameLayout {

    /**
     * Null until a list is set, and the adapter counts null as empty. The wildcard type lets both
     * plain gift lists and BagGift lists be stored.
     */
    private List<? extends GiftListResult.Gift> gifts;
    private GiftAdapter adapter;
    private GiftListResult.Gift selectedGift;
    /**
     * The image view of the highlighted row, reassigned each time the selected position is bound
     * or a row is tapped.
     */
    private View selectedView;
    /**
     * Starts at 0, so the first row is highlighted before anything is chosen.
     */
    private int selectedIndex = 0;
    /**
     * True only in a mobile room, where the grid has five columns and the highlighted row also
     * gets a tinted background.
     */
    private boolean useWideColumns;
    private TextView emptyView;
    /**
     * currentTypeId and currentPage are only stored and returned here, for the caller's
     * bookkeeping.
     */
    private long currentTypeId;
    private int currentPage;

    public NestedGiftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        GridView gridView = (GridView) findViewById(R.id.gift_grid_view);
        emptyView = (TextView) findViewById(R.id.gift_empty_view);
        // A mobile room gets five columns and a lighter empty-text colour, and every other room
        // gets four.
        if (LiveCommonData.isMobileRoom()) {
            useWideColumns = true;
            gridView.setNumColumns(5);
            emptyView.setTextColor(getResources().getColor(R.color.white_color_80p));
        } else {
            gridView.setNumColumns(4);
            useWideColumns = false;
        }

        adapter = new GiftAdapter();

        gridView.setAdapter(adapter);
        // The grid shows emptyView whenever getCount is 0, which means the list is null or has no
        // items.
        gridView.setEmptyView(emptyView);
    }

    /**
     * Reads the outer fields directly. notifyDataSetChanged rebinds every visible row, and that
     * rebind is how the highlight moves to a new position.
     */
    private class GiftAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            return gifts != null ? gifts.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 1. Create ViewHolder
            if (convertView == null) {
                // A holder is built only for a freshly inflated row; recycled rows reuse the one
                // stored in the tag.
                convertView = View.inflate(getContext(), R.layout.gift_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            // 2. Display the gift
            final GiftListResult.Gift gift = gifts.get(position);

            ImageUtils.loadImage(holder.imageView, gift.getPicUrl(), Integer.MAX_VALUE,
                    Integer.MAX_VALUE, R.drawable.img_default_gift_bg);

            // Rows are recycled, so each branch must undo everything the other sets (border,
            // animation, background), or an old highlight would stay on a reused row.
            if (position == selectedIndex) {
                holder.borderView.setVisibility(View.VISIBLE);
                holder.borderView.setSelected(true);
                selectedView = holder.imageView;
                holder.imageView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.unlimited_scale));
                if (useWideColumns) {
                    holder.bgLayout.setBackgroundColor(getResources().getColor(
                            R.color.white_color_20p));
                }
            } else {
                holder.imageView.clearAnimation();
                holder.borderView.setVisibility(View.INVISIBLE);
                holder.borderView.setSelected(false);
                if (useWideColumns) {
                    // A colour of 0 is fully transparent, which removes the highlight tint.
                    holder.bgLayout.setBackgroundColor(0);
                }
            }

            holder.nameView.setText(gift.getName());

            // The label image loads only when the gift has a non-empty mark. INVISIBLE hides it
            // but keeps its space in the layout.
            if (!TextUtils.isEmpty(gift.getMarkApp())) {
                ImageUtils.loadImage(holder.labelView, gift.getMarkApp(), Integer.MAX_VALUE,
                        Integer.MAX_VALUE, R.drawable.transparent);
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.INVISIBLE);
            }

            // A bag gift with a positive count shows that count, for example 3 shows "3", and uses
            // the bag price string. Any other gift shows its coin price followed by the star-money
            // text.
            if (gift instanceof BagGift && ((BagGift) gift).getNum() > 0L) {
                holder.numView.setVisibility(View.VISIBLE);
                holder.numView.setText(((BagGift) gift).getNum() + "");
                holder.priceView.setText(getContext().getString(R.string.bag_gift_price, gift.getCoinPrice()));
            } else {
                holder.numView.setVisibility(View.INVISIBLE);
                holder.priceView.setText(gift.getCoinPrice() + getContext().getString(R.string.star_money));
            }

            // set listeners
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedGift = gift;
                    selectedView = holder.imageView;
                    // The fields are set before notifyDataSetChanged so the rebind draws the
                    // highlight on the new position. The id is sent as a Long before the gift
                    // object is sent for focus.
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_SELECT, new Long(selectedGift.getId()));
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, selectedGift);
                }
            });

            return convertView;
        }

    }

    /**
     * Caches the row's child views once per inflated row. In a mobile room it makes the item
     * square and changes the text colours.
     */
    private final class ViewHolder {

        private RelativeLayoutWithRelativeScreenRatio itemLayout;
        private LinearLayout bgLayout;
        private TextView priceView;
        private TextView nameView;
        private ImageView labelView;
        private ImageView imageView;
        private TextView numView;
        private View borderView;

        private ViewHolder(View convertView) {
            itemLayout = (RelativeLayoutWithRelativeScreenRatio) convertView.findViewById(R.id.id_gift_item_layout);
            bgLayout = (LinearLayout) convertView.findViewById(R.id.gift_bg);
            priceView = (TextView) convertView.findViewById(R.id.gift_price);
            nameView = (TextView) convertView.findViewById(R.id.gift_name);
            labelView = (ImageView) convertView.findViewById(R.id.gift_label);
            imageView = (ImageView) convertView.findViewById(R.id.gift_image);
            numView = (TextView) convertView.findViewById(R.id.gift_num);
            borderView = convertView.findViewById(R.id.gift_item_border);
            if (LiveCommonData.isMobileRoom()) {
                itemLayout.setAspectRatio(1.0f);
                nameView.setTextColor(getResources().getColor(R.color.white));
                priceView.setTextColor(getResources().getColor(R.color.color_mobile_gift_text_gray));
            }
        }
    }

    /**
     * A non-empty list selects its first item. An empty or null list clears selectedGift but
     * leaves selectedIndex unchanged. Neither case sends a notification.
     */
    public final void setGiftList(List<? extends GiftListResult.Gift> gifts) {
        this.gifts = gifts;
        if (gifts != null && gifts.size() > 0) {
            selectedGift = gifts.get(0);
            selectedIndex = 0;
        } else {
            selectedGift = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored, so the previous list stays. The selection fields are left as they
     * are and no notification is sent.
     */
    public final void setBagGiftList(List<BagGift> gifts) {
        if (gifts != null) {
            this.gifts = gifts;
            adapter.notifyDataSetChanged();
        }
    }

    public final void setCurrentTypeId(long typeId) {
        this.currentTypeId = typeId;
    }

    public final long getCurrentTypeId() {
        return this.currentTypeId;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final void setCurrentPage(int page) {
        this.currentPage = page;
    }

    /**
     * Linear search by id, where the first match wins. A hit does the same updates and sends the
     * same two notifications as a tap. A null or empty list, or no match, returns false and
     * changes nothing.
     */
    public final boolean selectGiftById(long giftId) {
        if (gifts == null || gifts.size() == 0) {
            return false;
        }

        for (int i = 0; i < gifts.size(); i++) {
            if (giftId == gifts.get(i).getId()) {
                selectedGift = gifts.get(i);
                selectedIndex = i;
                adapter.notifyDataSetChanged();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_SELECT, new Long(selectedGift.getId()));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, selectedGift);
                return true;
            }
        }
        return false;
    }

    public final void setEmptyText(String string) {
        // emptyView is only assigned in onFinishInflate.
        emptyView.setText(string);
    }

    public final GiftListResult.Gift getSelectedGift() {
        return selectedGift;
    }

    public final View getSelectedView() {
        return selectedView;
    }

}
