/*
 * Caches the views of a secondary room tile, looked up once from the root view. It switches the
 * tile between its default and other styles and sets the star tag and live-status views.
 */
package com.welnotix.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.aspectratio.FixedAspectRatioRelativeLayout;

public class RoomSubView {

	private View rootView;

	private ImageView imageView;

	private TextView starName;

	private ImageView starTags;

	private TextView liveStatus;

	private View defaultStyleView;

	private View otherStyleView;

	private FixedAspectRatioRelativeLayout aspectLayer;

	public RoomSubView(View rootView) {
		this.rootView = rootView;
		this.imageView = (ImageView) rootView.findViewById(R.id.id_image);
		this.starName = (TextView) rootView.findViewById(R.id.id_star_name);
		this.starTags = (ImageView) rootView.findViewById(R.id.id_start_tags);
		this.liveStatus = (TextView) rootView.findViewById(R.id.is_live);
		this.defaultStyleView = rootView.findViewById(R.id.default_style_view);
		this.otherStyleView = rootView.findViewById(R.id.other_style_view);
		this.aspectLayer = (FixedAspectRatioRelativeLayout) rootView
				.findViewById(R.id.fixed_aspect_layer);
	}

	/**
	 * Shows the other style with nickname and fans count and hides the default one. Either style
	 * view may be absent and is then skipped, but the live-status text, which is the fans count
	 * plus the online string, is always set.
	 */
	public final void bindOtherStyle(String nickName, String fansCount) {
		if (this.otherStyleView != null) {
			this.otherStyleView.setVisibility(View.VISIBLE);
			TextView txtNickNameOther = (TextView) this.otherStyleView.findViewById(R.id.id_star_name1);
			txtNickNameOther.setText(nickName);

			TextView txtFans = (TextView) this.otherStyleView.findViewById(R.id.id_fans_count);
			txtFans.setText(fansCount);
		}
        liveStatus.setText(fansCount + rootView.getContext().getResources().getString(R.string.online));

		if (this.defaultStyleView != null) {
			this.defaultStyleView.setVisibility(View.INVISIBLE);
		}
	}

	public final View getOtherStyleView() {
		return this.otherStyleView;
	}

	public final View getRootView() {
		return this.rootView;
	}

	public final ImageView getImageView() {
		return this.imageView;
	}

	/**
	 * The star tag string is stored as the image view's tag, and the icon is made visible.
	 */
	public final void setStarTag(int tadDrawableResId, String starTag) {
		this.starTags.setImageResource(tadDrawableResId);
		this.starTags.setTag(starTag);
		this.setStarTagVisibility(View.VISIBLE);
	}

	public final void setStarTagVisibility(int visibility) {
		this.starTags.setVisibility(visibility);
	}

	/**
	 * Hiding uses GONE, so the live label gives up its layout space.
	 */
	public final void setLiveVisible(boolean isLive) {

		if (isLive) {
			this.liveStatus.setVisibility(View.VISIBLE);
		} else {
			this.liveStatus.setVisibility(View.GONE);
		}

	}
}
