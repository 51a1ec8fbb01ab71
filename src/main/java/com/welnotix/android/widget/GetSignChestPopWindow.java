/*
 * Shows a small popup by an anchor view, listing the cached chest gifts of one rank with an
 * optional share button. updateGifts filters the cached list by rank into gifts, sets the share
 * button's visibility and refreshes the list adapter. showNearView sizes the window from that gift
 * count and share flag, then shows it below the anchor, or above it when it would pass the screen
 * bottom.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.ChestGiftResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到得宝箱提示框
 */
public class GetSignChestPopWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private Button shareButton;
    private ListView listView;

    private List<ChestGiftResult.ChestGift> gifts;
    /**
     * Height in dp that showNearView multiplies by the slot count when sizing the window.
     */
    private final int itemHeight = 30;
    private boolean shareVisible;

    public GetSignChestPopWindow(final Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.layout_get_sign_chest_view, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);

        shareButton = (Button) contentView.findViewById(R.id.share_get_chest);
        listView = (ListView) contentView.findViewById(R.id.sign_chest_list);
        // The adapter field's initializer runs before this constructor body, so it is already set
        // here, while gifts is still null until the next line.
        listView.setAdapter(adapter);
        gifts = new ArrayList<>();
        shareButton.setOnClickListener(listener);
    }

    /**
     * Height is 30 dp per slot plus 13 dp, with one slot per gift plus two when the share flag is
     * set and one otherwise. Example: 3 gifts with share shown give 5 slots, 150 + 13 = 163 dp.
     */
    public final void showNearView(View anchor, int[] offset) {
        setWidth(DisplayUtils.dpToPx(116));
        int size = gifts.size();
        size += shareVisible ? 2 : 1;
        setHeight(DisplayUtils.dpToPx(size * itemHeight) + DisplayUtils.dpToPx(13));
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        // x centres the window on the anchor and y is the anchor's bottom edge, both in screen
        // coordinates minus offset.
        int x = pos[0] - offset[0] - getWidth() / 2 + anchor.getMeasuredWidth() / 2;
        // If the window's bottom, with offset[1] added back, would pass the screen height, y moves
        // up by the anchor height plus the window height, so the window sits above the anchor.
        int y = pos[1] - offset[1] + anchor.getMeasuredHeight();
        // 下方空间不足时显示在控件上方
        y = y + offset[1] + getHeight() > DisplayUtils.getScreenHeight() ? y - (anchor.getMeasuredHeight() + getHeight()) : y;
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * The share flag is stored before the cache check, so it still applies when the popup is
     * dismissed. When the cache has no chest list or it is empty, gifts keeps its old contents.
     * Otherwise gifts keeps only entries whose rank equals rank, in cache order, and may end up
     * empty.
     */
    public final void updateGifts(boolean shareVisible, int rank) {
        this.shareVisible = shareVisible;
        shareButton.setVisibility(this.shareVisible ? View.VISIBLE : View.GONE);
        ChestGiftResult chestGiftResult = Cache.getChestGiftList();
        if (chestGiftResult == null || chestGiftResult.getChestList().isEmpty()) {
            this.dismiss();
            return;
        }
        gifts.clear();
        for (int i = 0; i < chestGiftResult.getChestList().size(); i++) {
            ChestGiftResult.ChestGift chestGift = chestGiftResult.getChestList().get(i);
            if (chestGift.getRank() == rank) {
                gifts.add(chestGift);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // ListView.setAdapter already calls getCount while gifts is still null in the
            // constructor, so null gives 0 rows, as does an empty list.
            return gifts != null && !gifts.isEmpty() ? gifts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so the views are looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_sign_chest_item_view, null);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChestGiftResult.ChestGift chestGift = gifts.get(position);
            ImageUtils.loadImage(holder.giftImage,
                    chestGift.getChestImg(),
                    DisplayUtils.dpToPx(22),
                    DisplayUtils.dpToPx(15), R.drawable.default_user_bg);

            holder.giftName.setText(chestGift.getChestInfo());
            return convertView;
        }

        class ViewHolder {
            private ImageView giftImage;
            private TextView giftName;

            public final void bindViews(View view) {
                giftImage = (ImageView) view.findViewById(R.id.gift_img);
                giftName = (TextView) view.findViewById(R.id.gift_name);
            }
        }
    };
}
