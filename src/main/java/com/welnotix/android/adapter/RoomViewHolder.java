/*
 * Holds the views of a room tile and offers setters that fill them; RoomPlazaAdapter reads
 * getStarTag and attaches its click listener to getRootView. setOuterContent and setInnerContent
 * each rewrite the inner message's layout, so whichever runs last decides its gravity, margin and
 * size. setDistance must run before setInnerContent for its location line to survive, because
 * hasSubText stops setInnerContent from overwriting it.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

import java.math.BigDecimal;

public class RoomViewHolder {

	private View rootView;

	private ImageView imageView;

	private ImageView starTags;

	private ImageView qmengTags;
	
	private ImageView starHeadTags;

	private TextView rightHint;

	private TextView innerMessage;

	private View outerContent;

	private TextView outerMessage;

	/**
	 * Set only by setDistance and never cleared elsewhere, so a recycled holder keeps the last
	 * value until setDistance runs again.
	 */
	private boolean hasSubText = false;

	private TextView outerSubText;

	public RoomViewHolder(View rootView) {
		this.rootView = rootView;
		this.imageView = (ImageView) rootView.findViewById(R.id.id_image);
		this.starTags = (ImageView) rootView.findViewById(R.id.id_start_tags);
		this.qmengTags = (ImageView) rootView.findViewById(R.id.qmeng_tags);
		this.starHeadTags = (ImageView) rootView.findViewById(R.id.id_start_head_tags);
		this.rightHint = (RoundTextView) rootView.findViewById(R.id.id_right_hint);

		this.innerMessage = (TextView) rootView.findViewById(R.id.id_inner_msg_text);
		this.outerContent = rootView.findViewById(R.id.outer_content_view);
		this.outerMessage = (TextView) rootView.findViewById(R.id.id_outer_msg_text);
		this.outerSubText = (TextView) rootView.findViewById(R.id.id_outer_sub_text);
	}

	public final View getRootView() {
		return this.rootView;
	}

	public final void setStarTag(int tadDrawableResId, String starTag) {
		this.starTags.setImageResource(tadDrawableResId);
		this.starTags.setTag(starTag);
		this.setStarTagVisibility(View.VISIBLE);
	}
	
	/**
	 * Hiding the head tag also blanks the stored star tag, so getStarTag then returns an empty
	 * string instead of the previous star's tag.
	 */
	public final void setStarHeadTagVisibility(int visibility){
		starHeadTags.setVisibility(visibility);
		if(visibility != View.VISIBLE) {
			this.starTags.setTag("");
		}
	}

	public final void setStarTagVisibility(int visibility) {
		this.starTags.setVisibility(visibility);
	}

	public final void setQmengTagVisibility(int visibility) {
		this.qmengTags.setVisibility(visibility);
	}

	/**
	 * 设置右上角直播信息
	 */
	public final void setRightHint(boolean isLive, String liveText) {
		if (isLive) {
			rightHint.setVisibility(View.VISIBLE);
			rightHint.setText(liveText + rootView.getResources().getString(R.string.online));
		} else {
			rightHint.setVisibility(View.GONE);
			rightHint.setText("");
		}
	}
	/**
	 * Distance is in km. From 1 up, it is shown to one decimal rounded half up, so 1.26 gives
	 * 约1.3km. Up to 0.5 it shows 500m内. In between it rounds up to the next 100 m, so 0.73 gives
	 * ceil(7.3) = 8, which becomes 约800m. Zero or a negative value gives no distance text.
	 */
	public final void setDistance(Context context, String worldId, double distance) {
		String distanceStr = "";
		if(distance > 0) {
			if(distance >= 1) {
				distanceStr = "约" + new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP) + "km";
			} else if(distance <= 0.5) {
				distanceStr = "500m内";
			} else {
				int baseLen = (int)Math.ceil(distance*10)*100;
				distanceStr = "约"+baseLen+"m";
			}
		}
		// The leading 1 is a placeholder that the location icon span replaces. A length of 2 means
		// neither a world id nor a distance was appended, and the sub text view is then left
		// unchanged.
		SpannableStringBuilder builder = new SpannableStringBuilder("1 ");
		if(!StringUtils.isEmpty(worldId)) {
			builder.append(worldId);
		}
		if(!"".equals(distanceStr)) {
			if(!StringUtils.isEmpty(worldId)) {
				builder.append("·" + distanceStr);
			} else {
				builder.append(distanceStr);
			}
		}
		if(builder.length() == 2) {
			hasSubText = false;
		} else {
			//首字符替换为图标
			builder.setSpan(new CenterVerticalImageSpan(context, R.drawable.ic_location_default),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.outerSubText.setText(builder);
			hasSubText = true;
		}
	}
	public final void setOuterContent(boolean isOuter, RoomListResult.Data room) {
		this.innerMessage.setVisibility(isOuter ? View.GONE : View.VISIBLE);
		this.outerContent.setVisibility(isOuter ? View.VISIBLE : View.GONE);
		// Sub text is hidden here, and setInnerContent shows it again.
		this.outerSubText.setVisibility(View.GONE);
		if (isOuter) {
			// A room that is not a system recommendation and has no recommend user shows just the
			// nickname. Otherwise a level prefix in that level's color comes first: system
			// recommendations use the fixed level 25, and the rest use the level derived from the
			// recommend user's total coin spend.
			if (room.getRecommendUser() == null && !room.isSysRecommend()) {
				this.outerMessage.setText(room.getNickName());
			} else {
				long coinSpentDaily;
				if (room.isSysRecommend()) {
					coinSpentDaily = 25;
				} else {
					coinSpentDaily = LevelUtils.userLevelOf(room.getRecommendUser().getFinance().getCoinSpendTotal()).getLevel();
				}
				String color = LevelUtils.levelColor(coinSpentDaily);

				String levelStr = this.rootView.getResources().getString(R.string.recommend_star_level_head, LevelUtils.levelName(coinSpentDaily));
				SpannableString message = new SpannableString(levelStr + room.getNickName());
				message.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, levelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.outerMessage.setText(message);
			}
		} else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.innerMessage.getLayoutParams();
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = 0;
			this.innerMessage.setLayoutParams(params);
			this.innerMessage.setTextSize(12.0f);
			this.innerMessage.setText(room.getNickName());
		}
	}

	public final void setInnerContent(String text, String subText) {
		if (!TextUtils.isEmpty(text)) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.innerMessage.getLayoutParams();
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			params.bottomMargin = DisplayUtils.dpToPx(4);
			this.innerMessage.setLayoutParams(params);
			this.innerMessage.setTextSize(10.0f);
			this.innerMessage.setText(text);
		} else {
			this.innerMessage.setText("");
		}
		this.innerMessage.setVisibility(View.VISIBLE);
		// A location line written by setDistance is kept. Otherwise the given sub text is shown,
		// falling back to the live-status string when that text is empty.
		if(!hasSubText) {
			if (!TextUtils.isEmpty(subText)) {
				this.outerSubText.setText(subText);
			} else {
				this.outerSubText.setText(rootView.getResources().getString(R.string.filter_live_status_live));
			}
		}
		this.outerSubText.setVisibility(View.VISIBLE);
	}

	public final ImageView getImageView() {
		return this.imageView;
	}

	/**
	 * Returns null when no string tag has been stored; RoomPlazaAdapter passes that value on as
	 * the tracking id.
	 */
	public final String getStarTag() {
		if (this.starTags != null && this.starTags.getTag() != null && this.starTags.getTag() instanceof String) {
			return this.starTags.getTag().toString();
		}
		return null;
	}
}
