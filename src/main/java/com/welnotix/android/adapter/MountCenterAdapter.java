/*
 * Lays out a mount shop as a flat list of RecyclerView rows, each row holding either a category
 * title or up to three mount cells. setData must run first: it supplies the categories, a map from
 * category id to mounts, the row count, the current time and the callback, and it fixes
 * columnCount at 3. onBindViewHolder walks the categories to turn a position into a title, a page
 * of mounts or a blank row. bindMountPage then picks a state for each mount, and bindMountItemView
 * styles that mount's button. Taps go through mountItemOnClickListener, which opens the details
 * screen or calls into the Callback.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.shop.MountDetailsActivity;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MountCenterAdapter extends BaseRecyclerViewAdapter {

    private List<MountListResult.CategoriesItem> categories;
    /**
     * Mounts are keyed by category id cast to int; key 0 holds the mounts listed after all the
     * categories.
     */
    private Map<Integer, List<MountListResult.MountItem>> mountMap;
    private int columnCount;
    /**
     * The row count is given by the caller and returned as getDataCount; it must match the rows
     * that the categories and mountMap produce.
     */
    private int itemCount;

    private Context context;
    private Callback callback;
    /**
     * Id of the mount in use; an unexpired mount with this id is shown as in use, which is type 1.
     */
    private long curMountId;
    /**
     * Current time in milliseconds from the caller; when it is 0, no mount is treated as owned and
     * unexpired.
     */
    private long currentMillis;
    /**
     * Icon size in pixels, passed to the image loader for every cell.
     */
    private int iconWidth = DisplayUtils.dpToPx(100);
    private int iconHeight = DisplayUtils.dpToPx(75);


    public MountCenterAdapter(Context context) {
        this.context = context;
    }

    public final void setCurMountId(long id) {
        curMountId = id;
    }
    /**
     * Replaces all data and redraws the list; the lists and the map are held by reference, not
     * copied.
     */
    public final void setData(List<MountListResult.CategoriesItem> categories, Map<Integer, List<MountListResult.MountItem>> mountMap, int count,long currentTimemillis,int soldOutMode, Callback callback) {
        this.mountMap = mountMap;
        this.categories = categories;
        itemCount = count;
        // The row layout has exactly three cells, so the page size is fixed here; ViewHolder sizes
        // its arrays from this value, so setData must run before any holder is created.
        columnCount = 3;
        this.currentMillis = currentTimemillis;
        this.callback = callback;
        this.soldOutMode = soldOutMode;
        notifyDataSetChanged();
    }

    @Override
    public final int getDataCount() {
        return itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mount_center_line, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Only data rows are resolved here: with a header these are positions 1 to itemCount, and
        // without one they are 0 to itemCount - 1.
        if (position < getItemCount() && (headerView == null ? position < itemCount : (position <= itemCount))
                && (headerView == null || position > 0)) {
            Object dataItem = null;
            boolean found = false;
            // curPosition counts the rows still to skip; each pass over a category subtracts that
            // category's rows until the row falls inside one.
            int curPosition = headerView != null ? position - 1 : position;
            Iterator<MountListResult.CategoriesItem> iterator = categories.iterator();
            // every category takes a title row, then its rows of mounts (or one empty row when it has none)
            for (; iterator.hasNext(); ) {
                final MountListResult.CategoriesItem categoriesItem = iterator.next();
                // When no rows are left to skip, this row is the category's title. Example:
                // category A with 4 mounts takes rows 0 to 2, which are its title, then a page of
                // 3 mounts, then a page of 1.
                if (curPosition <= 0) {
                    dataItem = categoriesItem;
                    found = true;
                    break;
                }

                List<MountListResult.MountItem> mountData = mountMap.get((int) categoriesItem.getId());
                if (mountData == null) {
                    mountData = new ArrayList<>(0);
                }

                // A category with no mounts gets one blank row after its title; dataItem stays
                // null, so both tabs are hidden.
                if (mountData.size() == 0 && curPosition == 1) {
                    found = true;
                    break;
                }

                // Rows 1 to ceil(size / 3) after the title are pages, and the page index is
                // curPosition - 1.
                if (curPosition > 0 && curPosition <= (Math.ceil((double) mountData.size() / columnCount))) {
                    dataItem = getPageItems(mountData, curPosition - 1);
                    found = true;
                    break;
                } else {
                    if (mountData.size() == 0) {
                        // Skips the title plus the blank row, or the title plus all pages.
                        // Example: for A with 4 mounts, curPosition 3 becomes 3 - 1 - 2 = 0, which
                        // is the next category's title.
                        curPosition = curPosition - 2;
                    } else {
                        curPosition = curPosition - 1 - (int) Math.ceil((double) mountData.size() / columnCount);
                    }
                }
            }

            // rows after all categories show the mounts stored under key 0
            if (!found) {
                List<MountListResult.MountItem> mountData = mountMap.get(0);
                // When no rows are left, this is the section's title row: hidden (status false)
                // when soldOutMode is 0, otherwise shown with the fixed text.
                if (curPosition == 0) {
                    dataItem = soldOutMode == 0 ? new MountListResult.CategoriesItem(null,false) : new MountListResult.CategoriesItem("\u7edd\u7248\u73cd\u85cf\u5ea7\u9a7e",true);
                } else if (curPosition <= mountData.size()) {
                    dataItem = getPageItems(mountData, curPosition - 1);
                } else {
                    // Rows beyond this section bind a hidden title and show nothing.
                    dataItem = new MountListResult.CategoriesItem(null,false);
                }
            }

            // null comes from the blank row of an empty category.
            if (dataItem == null) {
                ((ViewHolder) holder).listTabView.setVisibility(View.GONE);
                ((ViewHolder) holder).titleTabView.setVisibility(View.GONE);
            } else if (dataItem instanceof ArrayList) {
                List<MountListResult.MountItem> dataList = (List<MountListResult.MountItem>) dataItem;
                if (dataList.size() == 0) {
                    ((ViewHolder) holder).listTabView.setVisibility(View.GONE);
                    ((ViewHolder) holder).titleTabView.setVisibility(View.GONE);
                } else {
                    bindMountPage((ViewHolder)holder, dataList);
                }
            } else if (dataItem instanceof MountListResult.CategoriesItem) {
                ViewHolder mobileHolder = (ViewHolder) holder;
                final MountListResult.CategoriesItem item = (MountListResult.CategoriesItem) dataItem;
                // mainLayer is hidden only on adapter position 0.
                boolean flag = position > 0;
                mobileHolder.listTabView.setVisibility(View.GONE);
                if (item.getStatus()) {
                    mobileHolder.titleTabView.setVisibility(View.VISIBLE);
                    mobileHolder.titleText.setText(item.getName());
                    mobileHolder.mainLayer.setVisibility(flag ? View.VISIBLE : View.GONE);
                } else {
                    mobileHolder.titleTabView.setVisibility(View.GONE);
                }
            }
        }

        // The base class binding runs for every position, including the rows skipped above.
        super.onBindViewHolder(holder, position);
    }

    /**
     * A value of 0 leaves the key-0 section untitled; any other value gives it a visible title.
     */
    private int soldOutMode = 0;

    /**
     * Returns the existing items from index columnCount * page up to columnCount * page +
     * columnCount - 1. Example: with 4 mounts, page 1 gives only index 3.
     */
    private List<MountListResult.MountItem> getPageItems(List<MountListResult.MountItem> mountData, int page) {
        List<MountListResult.MountItem> items = new ArrayList<>(columnCount);
        int size;
        for (size = 0; size < columnCount; size++) {
            if (mountData.size() > (columnCount * page + size)) {
                items.add(mountData.get(columnCount * page + size));
            }
        }
        return items;
    }

    /**
     * Fills up to three cells of one row and decides each mount's state, which sets the mount's
     * button through bindMountItem or bindMountItemView.
     */
    private void bindMountPage(ViewHolder holder, List<MountListResult.MountItem> datas) {

        holder.listTabView.setVisibility(View.VISIBLE);
        holder.titleTabView.setVisibility(View.GONE);
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // All three cells are hidden first, so a short last page leaves empty slots; INVISIBLE
        // keeps their space, so the remaining cells stay in their columns.
        holder.itemViews[0].setVisibility(View.INVISIBLE);
        holder.itemViews[1].setVisibility(View.INVISIBLE);
        holder.itemViews[2].setVisibility(View.INVISIBLE);

        for (int pos = 0; pos < datas.size(); pos++) {
            // The hint is cleared because holders are recycled and not every state below sets it.
            holder.hintViews[pos].setText(null);

            MountListResult.MountItem item = datas.get(pos);
            // The icon always uses type 2, so tapping it opens the details screen whatever the
            // mount's state is.
            holder.iconViews[pos].setOnClickListener(new mountItemOnClickListener(item, 2));
            holder.nameViews[pos].setText(item.getName());
            holder.itemViews[pos].setVisibility(View.VISIBLE);


            // An owned mount that has not expired is shown as in use if it is the current mount,
            // otherwise as one that can be enabled.
            if (currentMillis != 0 && item.getEffectiveTime() > currentMillis) {
                if (item.getId() == curMountId) {
                    bindMountItem(holder, pos, 1, item);
                } else {
                    bindMountItem(holder, pos, 0, item);
                }
                // Remaining whole days plus one. Example: with 36 hours left, 129,600,000 /
                // 86,400,000 = 1, which is shown as 2 days.
                int nDay = (int) ((item.getEffectiveTime() - currentMillis) / (24 * 3600 * 1000)) + 1;
                setTextOrHide(holder.effectiveViews[pos], String.format(context.getString(R.string.effective_time), nDay));
                holder.hintViews[pos].setText(item.getExpRatioStr(context));
            } else {
                setTextOrHide(holder.effectiveViews[pos], null);
                // A mount not currently in effect that has a past effective time and is unlockable
                // can be activated.
                if (item.getEffectiveTime() > 0 && item.isUnlock()) {
                    bindMountItem(holder, pos, 2,item);
                } else if (item.isUnlock() && UserUtils.isLoggedIn()) {
                    // The user's level comes from total coins spent; below the mount's unlock
                    // level the mount is locked with a label made of the level name plus a suffix,
                    // otherwise it can be enabled.
                    long userCostLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
                    if (userCostLevel < item.getUnlockLevel()) {
                        holder.hintViews[pos].setText(item.getUnlockDesc() + getResString(R.string.mount_un_lock));
                        bindMountItemView(holder, pos, 3, item, LevelUtils.levelName((long) item.getUnlockLevel()) + getResString(R.string.mount_un_lock));
                    } else {
                        holder.hintViews[pos].setText(item.getExpRatioStr(context));
                        bindMountItem(holder, pos, 0, item);
                    }
                } else {
                    // A mount that is not unlockable, or an unlockable one while the user is
                    // logged out, is shown as locked.
                    bindMountItem(holder, pos, 3,item);
                }
            }
        }
    }

    /**
     * Null or empty text hides the view and clears it; any other text shows it.
     */
    private static void setTextOrHide(TextView view, String text) {
        if (StringUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            view.setText(null);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private void bindMountItem(ViewHolder holder, int pos, int mountType, MountListResult.MountItem data) {
        bindMountItemView(holder, pos, mountType, data, null);
    }

    /**
     * mountType: 0 can be enabled, 1 in use, 2 can be activated, 3 locked
     */
    private void bindMountItemView(ViewHolder holder, int pos, int mountType, MountListResult.MountItem data, String text) {

        // The boolean passed to the image loader is true only for type 3, which is locked.
        ImageUtils.loadImage(holder.iconViews[pos], data.getPicUrl(), mountType > 2, iconWidth, iconHeight, R.drawable.img_room_def);
        if (mountType == 2) {
            holder.hintViews[pos].setText(data.getExpRatioStr(context));
        }
        RoundTextView textView = holder.buttonViews[pos];
        // Re-enabled on every bind, since a recycled button may have been disabled by type 3.
        textView.setEnabled(true);
        RoundViewDelegate delegate = textView.getDelegate();

        // Colors a case leaves at 0 are applied as 0; type 1, for example, keeps a stroke color of
        // 0.
        int bgColor = 0, bgPressColor = 0, stkColor = 0, stkPressColor = 0, txtColor = 0, txtPressColor = 0;

        switch (mountType){
            case 0:
                bgColor = getColorValue(R.color.color_btn_bg);
                bgPressColor = getColorValue(R.color.color_btn_pressed_bg);
                txtColor = getColorValue(R.color.white);
                txtPressColor = getColorValue(R.color.white);
                stkPressColor = getColorValue(R.color.color_btn_pressed_bg);
                stkColor = getColorValue(R.color.color_btn_bg);
                // A caller's text overrides each state's default label; only the locked path at
                // the unlock-level check passes one.
                if (StringUtils.isEmpty(text)) {
                    text = getResString(R.string.enable);
                }
                break;
            case 1:
                bgColor = getColorValue(R.color.black_color_20);
                bgPressColor = getColorValue(R.color.black_color_30);
                txtColor = getColorValue(R.color.white);
                txtPressColor = getColorValue(R.color.white);
                if (StringUtils.isEmpty(text)) {
                    text = getResString(R.string.disable);
                }
                break;
            case 2:
                bgColor = getColorValue(R.color.transparent);
                txtColor = getColorValue(R.color.color_btn_bg);
                txtPressColor = getColorValue(R.color.white);
                bgPressColor = getColorValue(R.color.color_btn_pressed_bg);
                stkColor = getColorValue(R.color.color_btn_bg);
                stkPressColor = getColorValue(R.color.color_btn_pressed_bg);
                if (StringUtils.isEmpty(text)) {
                    text = getResString(R.string.now_active);
                }
                break;
            case 3:
                bgColor = getColorValue(R.color.transparent);
                txtColor = getColorValue(R.color.black_color_40);
                txtPressColor = getColorValue(R.color.black_color_20);
                bgPressColor = getColorValue(R.color.black_color_30);
                stkColor = getColorValue(R.color.black_color_20);
                if (StringUtils.isEmpty(text)) {
                    text = getResString(R.string.wait_active);
                }
                textView.setEnabled(false);
                break;
            default:
                break;
        }

        delegate.setStrokeColor(stkColor);
        delegate.setStrokeWidth(1);
        // The press stroke color is set only when it is nonzero, so types 1 and 3 do not set it.
        if (stkPressColor != 0) {
            delegate.setStrokePressColor(stkPressColor);
        }

        delegate.setBackgroundColor(bgColor);
        delegate.setBackgroundPressColor(bgPressColor);
        delegate.setTextPressColor(txtPressColor);

        textView.setTextColor(txtColor);
        textView.setText(text);
        if (data != null) {
            // The button listener gets the same type, so a locked button, which is also disabled,
            // does nothing when tapped.
            textView.setOnClickListener(new mountItemOnClickListener(data,mountType));
        }

    }

    private int getColorValue(@ColorRes int id) {
        return context.getResources().getColor(id);
    }
    private String getResString(@StringRes int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Actions the host handles: requesting an unlock, setting a mount as default, and unsetting
     * it.
     */
    public interface Callback {
        void requestUnLockMount(long mountId);
        void showSetDefaultDialog(MountListResult.MountItem item);
        void showUnSetDialog(MountListResult.MountItem item);
    }


    /**
     * One row holds a title tab and a list tab of three cells; the arrays are indexed by cell, 0
     * to 2.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {

        private View titleTabView;
        private View mainLayer;
        private View listTabView;
        private TextView titleText;
        private View[] itemViews;
        private ImageView[] iconViews;
        private TextView[] nameViews;
        private TextView[] hintViews;
        private RoundTextView[] effectiveViews;
        private RoundTextView[] buttonViews;

        public ViewHolder(View itemView) {
            super(itemView);
            itemViews = new View[columnCount];
            iconViews = new ImageView[columnCount];
            nameViews = new TextView[columnCount];
            hintViews = new TextView[columnCount];
            effectiveViews = new RoundTextView[columnCount];
            buttonViews = new RoundTextView[columnCount];

            titleTabView = itemView.findViewById(R.id.title_tab_view);
            mainLayer = itemView.findViewById(R.id.main_layer);
            listTabView = itemView.findViewById(R.id.list_tab_view);
            titleText = (TextView) itemView.findViewById(R.id.txt_plaza_title_name);
            // This tag title is hidden for every row.
            itemView.findViewById(R.id.show_tag_title).setVisibility(View.GONE);

            // Cells are looked up by three fixed ids, matching a columnCount of 3.
            itemViews[0] = itemView.findViewById(R.id.mount_left_view);
            itemViews[1] = itemView.findViewById(R.id.mount_center_view);
            itemViews[2] = itemView.findViewById(R.id.mount_right_view);

            for (int pos = 0; pos < columnCount; pos++) {
                iconViews[pos] = (ImageView) itemViews[pos].findViewById(R.id.mount_icon);
                nameViews[pos] = (TextView) itemViews[pos].findViewById(R.id.id_mount_name);
                hintViews[pos] = (TextView) itemViews[pos].findViewById(R.id.id_mount_hint);
                buttonViews[pos] = (RoundTextView) itemViews[pos].findViewById(R.id.id_mount_btn);
                effectiveViews[pos] = (RoundTextView) itemViews[pos].findViewById(R.id.id_mount_effective);
            }

        }
    }

    /**
     * Routes a tap according to the type the listener was created with.
     */
    private class mountItemOnClickListener implements View.OnClickListener {

        private MountListResult.MountItem item;
        private int type;

        public mountItemOnClickListener(MountListResult.MountItem item,int type){
            this.item = item;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type){
                // Type 2 opens the details screen with the mount, the current time and the current
                // mount id.
                case 2:
                    Intent intent = new Intent(context, MountDetailsActivity.class);
                    intent.putExtra("INTENT_KEY_NAME", item);
                    intent.putExtra("INTENT_CURMILLIS_KEY", currentMillis);
                    intent.putExtra("INTENT_CURMOUNT_KEY", curMountId);
                    context.startActivity(intent);
                    break;
                case 0:
                    // Type 0 on an owned, unexpired mount asks to make it the default unless it
                    // already is; otherwise it requests an unlock.
                    if (currentMillis != 0 && item.getEffectiveTime() > currentMillis) {
                        if (item.getId() != curMountId) {
                            if (callback != null) {
                                callback.showSetDefaultDialog(item);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.requestUnLockMount(item.getId());
                        }
                    }
                    break;
                // Type 1 asks to stop using the mount.
                case 1:
                    if (callback != null) {
                        callback.showUnSetDialog(item);
                    }
                    break;
                // Type 3, locked, does nothing.
                default:
                    break;
            }
        }
    }
}
