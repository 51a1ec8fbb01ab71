/*
 * Supplies reward cells to a wheel view for a slot machine. setHammerType() replaces the reward
 * list with the one the hammer type loads and tells the wheel to redraw. Until then
 * getItemsCount() reports zero, so no cells are requested.
 */
package com.welnotix.android.widget.live.game.slotmachine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.EggReward;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.wheelview.adapters.AbstractWheelAdapter;

import java.util.List;

public class SlotMachineAdapter extends AbstractWheelAdapter {

	private Context context;

	private List<EggReward> rewards;

	public SlotMachineAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 根据锤子类型更新奖励
	 * @param type
	 */
	public final void setHammerType(Enums.HammerType type) {
		rewards = type.loadRewards();
		notifyDataChangedEvent();
	}

	@Override
	public final int getItemsCount() {
		return rewards != null ? rewards.size() : 0;
	}

	@Override
	public final View getItem(int index, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.slot_reward_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}

		EggReward reward = rewards.get(index);
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        // Passing Integer.MAX_VALUE for both size limits is how this call is asked not to shrink
        // the picture.
        ImageUtils.loadImage(viewHolder.icon, reward.getPic(), Integer.MAX_VALUE,
                Integer.MAX_VALUE, R.drawable.default_gift_icon);
		viewHolder.rewardNumView.setText("x " + reward.getCount());

		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView rewardNumView;
		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.img_reward_icon);
            rewardNumView = (TextView) convertView.findViewById(R.id.txt_reward_num);
		}
	}
}
