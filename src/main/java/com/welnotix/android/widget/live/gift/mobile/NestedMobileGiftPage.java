/*
 * A grid page that shows at most eight gifts, keeps track of which one is selected, and can add a
 * red-packet gift that it builds from cached properties. The constructor reads the red-packet
 * definition and its price from Cache. onFinishInflate creates the adapter, so it must run before
 * setGiftList, selectGift, deductGiftCount or refreshAdapter. setInBag has to be called before
 * setGiftList if the red packet should not be inserted. A selection change, from selectGift or
 * from a click in the grid, posts ISSUE_GIFT_SELECT with the gift id. While binding the selected
 * cell, the adapter also writes selectedGift and selectedView back to the page.
 */
package com.welnotix.android.widget.live.gift.mobile;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult.MobileGift;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NestedMobileGiftPage extends FrameLayout {
	private boolean portrait;
	/**
	 * Pixel size used as both width and height when gift images are loaded.
	 */
	private final int imageSize = DisplayUtils.dpToPx(64);
	/**
	 * Grid position of the highlighted cell; it starts at 0, so the first gift is highlighted
	 * until something else is chosen.
	 */
	private int selectedIndex = 0;
	private TextView emptyView;
	private boolean inBag;
	private long roomId;
	private long userId;
	private int pageIndex;
	private GridView gridView;
	private GiftAdapter adapter;
	private List<MobileGift> gifts;
	private GiftListResult.Gift redPacketGift;
	private MobileGift selectedGift;
	private View selectedView;

	/**
	 * Finds the red-packet gift in the cached properties map and copies the coin price from the
	 * first cached red-packet entry with the same id; any exception is swallowed, so redPacketGift
	 * can stay null or keep the price it was parsed with.
	 */
	public NestedMobileGiftPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			HashMap map = Cache.getPropertiesList();
			if (map != null) {
				redPacketGift = JSONUtils.fromJson((String) map.get("mobile_room_red_pack"), GiftListResult.Gift.class);
				RedPacketListResult redPacketListResult = Cache.getRedPacketList();
				if (redPacketListResult != null) {
					List<RedPacketListResult.Gift> redPacketGiftList = redPacketListResult.getListData();
					int size = redPacketGiftList.size();
					for (int i = 0; i < size; i++) {
						if (redPacketGift.getId() == redPacketGiftList.get(i).getId()) {
							redPacketGift.setCoinPrice(redPacketGiftList.get(i).getCoinPrice());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public final MobileGift getSelectedGift() {
		return this.selectedGift;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.gridView = (GridView) this.findViewById(R.id.gift_grid_view);
		this.adapter = new GiftAdapter();
		this.gridView.setAdapter(this.adapter);
		this.emptyView = (TextView) this.findViewById(R.id.gift_empty_view);

		gridView.setEmptyView(emptyView);
	}

	/**
	 * Two columns select the portrait item layout, but getView reads this flag only when it
	 * inflates a new cell, so cells that already exist keep their old layout.
	 */
	public final void setColumns(int columns) {
		this.gridView.setNumColumns(columns);
		this.portrait = columns == 2;
	}

	public final void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	/**
	 * A null or empty list leaves the previous gifts in place; the red-packet check and the
	 * refresh still run.
	 */
	final public void setGiftList(List<MobileGift> list) {
		if (list != null && list.size() > 0) {
			this.gifts = new ArrayList<MobileGift>();
			this.gifts.addAll(list);
		}

		// 是否已经有红包
		if (!inBag && gifts != null && gifts.size() > 0 && redPacketGift != null) {
			try {
				boolean hasRedPacket = false;
				for (int i = 0; i < gifts.size(); i++) {
					if (gifts.get(i).getId() == redPacketGift.getId()) {
						hasRedPacket = true;
						break;
					}
				}

				// The red packet is inserted only if no gift already has its id and both its count
				// and its unit price are positive.
				if (!hasRedPacket && redPacketGift.getGiftCount() > 0 && redPacketGift.getCoinPrice() > 0) {
					MobileGift redPacket = MobileGift.class.newInstance();
					redPacket.setId(redPacketGift.getId());
					redPacket.setGiftName(redPacketGift.getName());
					redPacket.setPicUrl(redPacketGift.getPicUrl());

					// The insert position is capped at 7 so the packet lands inside the eight
					// visible cells: with 3 gifts it goes to index 3; with 12 gifts it goes to
					// index 7, which pushes the old seventh gift past getCount's limit.
					int insertIndex = gifts.size();
					if (insertIndex >= 8) {
						insertIndex = 7;
					}
					// The shown price is the unit price times the count, e.g. 10 coins × 5 = 50.
					redPacket.setGiftCoinPrice(redPacketGift.getCoinPrice() * redPacketGift.getGiftCount());
					gifts.add(insertIndex, redPacket);
				}
			} catch (Exception e) {
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Subtracts count from the first gift whose id matches and removes that gift once its bag
	 * count reaches zero or less (3 in bag minus 3 is 0, so it is removed); returns true only when
	 * a match was found.
	 */
	public final boolean deductGiftCount(long giftId, int count) {
		boolean ret = false;
		int pos = -1;
		if (gifts != null) {
			for (int i = 0; i < gifts.size(); i++) {
				MobileGift g = gifts.get(i);
				if (g.getId() == giftId) {
					g.setNumInBag(g.getNumInBag() - count);
					pos = i;
					break;
				}
			}
		}

		if (pos >= 0) {
			if (gifts.get(pos).getNumInBag() <= 0) {
				gifts.remove(pos);
			}
			adapter.notifyDataSetChanged();
			ret = true;
		}

		return ret;
	}

	public final View getSelectedView() {
		return this.selectedView;
	}

	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public final void setUserId(long userId) {
		this.userId = userId;
	}

	public final long getRoomId() {
		return this.roomId;
	}

	/**
	 * Selects the first gift with the given id, posts a notification only if the position changes,
	 * and returns false when the list is null or empty or has no such id.
	 */
	public final boolean selectGift(long giftId) {
		if (this.gifts != null && gifts.size() != 0) {
			for (int i = 0; i < this.gifts.size(); i++) {
				if (giftId == this.gifts.get(i).getId()) {
					selectedGift = this.gifts.get(i);
					if (selectedIndex != i) {
						DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_SELECT, new Long(selectedGift.getId()));
					}
					selectedIndex = i;
					adapter.notifyDataSetChanged();
					return true;
				}
			}

		}

		return false;
	}

	public final GiftListResult.Gift getRedPacketGift() {
		return redPacketGift;
	}

	public final boolean isRedPacketGift(long id) {
		return redPacketGift != null && id == redPacketGift.getId();
	}

	public final void setInBag() {
		this.inBag = true;
	}

	public final boolean isInBag() {
		return this.inBag;
	}

	public final long getUserId() {
		return this.userId;
	}

	public final int getPageIndex() {
		return this.pageIndex;
	}

	public final void refreshAdapter() {
		this.adapter.notifyDataSetChanged();
	}

	private final class GiftAdapter extends BaseListAdapter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public final int getCount() {
			// Shows at most eight cells: 12 gifts give 8, 5 gifts give 5, and no list gives 0.
			return gifts != null ? (gifts.size() <= 8 ? gifts.size() : 8) : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), portrait ? R.layout.mobile_gift_item_port : R.layout.mobile_gift_item, null);
				convertView.setTag(new GiftViewHolder(convertView));
			}

			final GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
			final MobileGift gift = gifts.get(position);

			// Every bound cell is reset to full opacity; setAlpha exists only from API 11.
			if (Build.VERSION.SDK_INT >= 11) {
				convertView.setAlpha(1f);
			}

			// Binding the selected position also sets selectedGift and selectedView, so after the
			// list changes they follow whatever gift now sits at selectedIndex.
			if (position == selectedIndex) {
				holder.borderView.setVisibility(View.VISIBLE);
				holder.borderView.setSelected(true);
				selectedView = holder.imageView;
				selectedGift = gift;
			} else {
				holder.borderView.setVisibility(View.INVISIBLE);
				holder.borderView.setSelected(false);
			}

			// A click records the gift and its image, posts the notification only when the
			// position differs, and then rebinds so the border moves.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					selectedGift = gift;
					selectedView = holder.imageView;
					if (selectedIndex != position) {
						DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_SELECT, new Long(selectedGift.getId()));
					}
					selectedIndex = position;
					notifyDataSetChanged();
				}
			});

			// The default price text appends the star_money suffix; inside the bag, the
			// bag_gift_price format string replaces it.
			String price = gift.getGiftCoinPrice() + getContext().getString(R.string.star_money);
			if (inBag) {
				price = getContext().getString(R.string.bag_gift_price, gift.getGiftCoinPrice());
			}

			holder.priceView.setText(price);

			ImageUtils.loadImage(holder.imageView, gift.getPicUrl(), imageSize, imageSize, R.drawable.img_default_gift_bg);

			holder.nameView.setText(gift.getGiftName());

			holder.labelView.setVisibility(View.INVISIBLE);

			// The quantity badge appears only in the bag and only for a positive count, formatted
			// as "X" followed by StringUtils.formatCount.
			boolean showNum = inBag && gift.getNumInBag() > 0;
			if (showNum) {
				holder.numView.setVisibility(View.VISIBLE);
				String num = String.format("X%s", StringUtils.formatCount(gift.getNumInBag()));
				holder.numView.setText(num);
			} else {
				holder.numView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	private final class GiftViewHolder {
		private TextView priceView;
		private TextView nameView;
		private ImageView imageView;
		private ImageView labelView;
		private TextView numView;
		private View borderView;

		private GiftViewHolder(View convertView) {
			this.priceView = (TextView) convertView.findViewById(R.id.gift_price);
			this.nameView = (TextView) convertView.findViewById(R.id.gift_name);
			this.labelView = (ImageView) convertView.findViewById(R.id.gift_label);
			this.imageView = (ImageView) convertView.findViewById(R.id.gift_image);
			this.numView = (TextView) convertView.findViewById(R.id.gift_num);
			this.borderView = convertView.findViewById(R.id.gift_item_border);
		}
	}
}
