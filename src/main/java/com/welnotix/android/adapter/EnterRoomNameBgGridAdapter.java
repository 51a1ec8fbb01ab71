/*
 * Grid of entry-name background choices for the current user. setEnterRoomInfos copies the list
 * and works out the selected background from the user's level, stored entry name and stored
 * background id. getView draws each choice, ticks the selected one and greys out disabled ones.
 * Tapping an enabled choice, once the user has an entry name, moves the tick and sends a command
 * to save the new background.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.EnterRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterRoomNameBgGridAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * True only when the user is level 16 or more and has a non-empty entry name; taps are ignored
	 * while it is false.
	 */
	private boolean hasEnterRoomName;
	/**
	 * Compared with each item's id in getView to decide which choice shows the tick.
	 */
	private int selectedBgId;

	public EnterRoomNameBgGridAdapter(Context context) {
		this.context = context;
	}

	private List<EnterRoomInfo> enterRoomInfos = new ArrayList<EnterRoomInfo>();

	public final void setEnterRoomInfos(List<EnterRoomInfo> enterRoomInfos) {
		// A null list is ignored and the old contents stay. Otherwise the items are copied into
		// this adapter's own list, so later changes to the caller's list don't alter the grid.
		if (null != enterRoomInfos) {
			this.enterRoomInfos.clear();
			this.enterRoomInfos.addAll(enterRoomInfos);
			long consumeTotal = UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal();
			long level = LevelUtils.userLevelOf(consumeTotal).getLevel();
			int bgId = UserUtils.getUserInfo().getData().getEnterRoomNameBg();
			String nickName = UserUtils.getUserInfo().getData().getEnterRoomName();
			// Below level 16 nothing changes here, so the selection and flag keep their earlier
			// values (0 and false on a new adapter). At 16 or more with a name but no stored
			// background (bgId 0), background id 1 is preselected; a stored id of 5 stays 5.
			if (level >= 16) {
				if (TextUtils.isEmpty(nickName)) {
					selectedBgId = 0;
					hasEnterRoomName = false;
				} else {
					hasEnterRoomName = true;
					if (bgId <= 0) {
						selectedBgId = 1;
					} else
						selectedBgId = bgId;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return null != enterRoomInfos ? enterRoomInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != enterRoomInfos ? enterRoomInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.layout_enter_room_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon_iv);
			viewHolder.selectedView = (ImageView) convertView
					.findViewById(R.id.selected_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (null != enterRoomInfos && position < enterRoomInfos.size()) {
			final EnterRoomInfo info = enterRoomInfos.get(position);
			if (null != info) {
				if (selectedBgId == info.getId()) {
					viewHolder.selectedView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectedView.setVisibility(View.INVISIBLE);
				}
				// 将彩色图转换为黑白图
				ColorMatrix cm = new ColorMatrix();
				// Saturation 0 turns the icon grey for locked choices. The filter is cleared
				// otherwise because a recycled view may still carry one from a locked row.
				if (!info.isEnable()) {
					cm.setSaturation(0);
					ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
					viewHolder.iconView.setColorFilter(f);
				} else {
					viewHolder.iconView.clearColorFilter();
				}
				viewHolder.iconView.setImageResource(info.getIconId());
				viewHolder.iconView.setBackgroundResource(info.getBgColor());
				viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tick moves and the grid redraws at once. The command then sends the
						// stored entry name with the new background id and the value 2.
						if (hasEnterRoomName && info.isEnable()) {
							selectedBgId = info.getId();
							notifyDataSetChanged();
							String nickName = UserUtils.getUserInfo().getData().getEnterRoomName();
							CommandCenter.getInstance().execute(
									new Command(CommandID.MODIFY_ENTER_ROOM_NICKNAME,
											nickName, selectedBgId,
											2));
						}
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iconView = null;
		ImageView selectedView = null;
	}
}
