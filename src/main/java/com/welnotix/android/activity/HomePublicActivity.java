/*
 * A generic container screen whose content depends on the intent_id extra: mobile live shows,
 * rankings, the star page or a nearby-rooms list. onCreate picks the fragment and action bar setup
 * for that id and puts the fragment in the content area. onResume refreshes an Updatable fragment
 * and sets the analytics channel name for the chosen id. A missing or unknown id leaves the screen
 * empty.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.fragment.main.LBSCategoryRoomListFragment;
import com.welnotix.android.fragment.main.MemeStarFragment;
import com.welnotix.android.fragment.main.MobileShowFragment;
import com.welnotix.android.fragment.main.RankPageFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.Updatable;

public class HomePublicActivity extends BaseSlideClosableActivity {
	
	public static final String INTENT_ID = "intent_id";
	public static final String CATEGORY_TYPE = "category_type";
	
	public static final String INTENT_CITY = "intent_city";

	/**
	 * Values of the INTENT_ID extra. Any other value, including the default 0, matches no branch
	 * in onCreate.
	 */
	public static final int INTENT_MOBILE_ID = 0x0001;
	public static final int INTENT_RANK_ID = 0x0002;
	public static final int INTENT_MEME_STAR_ID = 0x0003;
	public static final int INTENT_LBS_ID = 0x0004;
	private Fragment mCurFragment;
	private int intentID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currency);

		intentID = getIntent().getIntExtra(INTENT_ID, 0);
		if (intentID == INTENT_MOBILE_ID) {
			getActionBarController().setTitle("手机直播");
			mCurFragment = MobileShowFragment.newInstance();
		} else if (intentID == INTENT_RANK_ID) {
			// The rank page hides the action bar but still styles it, with a white background and
			// no bottom divider.
			this.hideActionBar();
			getActionBarController().setTitle("示例平台");
			getActionBarController().getBottomDivider().setVisibility(View.GONE);
			getActionBarController().setBackgroundRes(R.color.white);
			mCurFragment = RankPageFragment.newInstance();
		} else if (intentID == INTENT_MEME_STAR_ID) {
			getActionBarController().setTitle("示例之星");
			mCurFragment = MemeStarFragment.newInstance();
			// Sliding to close is turned off only for this page.
			setEnableSlide(false);
		} else if (intentID == INTENT_LBS_ID) {
			String city = getIntent().getStringExtra(INTENT_CITY);
			// With CATEGORY_TYPE true, the list gets an empty city string and a fixed title.
			// Otherwise the INTENT_CITY extra is used for both the fragment and the title.
			if(getIntent().getBooleanExtra(CATEGORY_TYPE,false)){
				mCurFragment = LBSCategoryRoomListFragment.newInstance(false,"");
				getActionBarController().setTitle("附近");
			}else{
				mCurFragment = LBSCategoryRoomListFragment.newInstance(false,city);
				getActionBarController().setTitle(city);
			}
		}

		// No fragment is added when no branch matched.
		if (mCurFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_currency_content, mCurFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the fragment on each resume, but only if it implements Updatable and is
		// currently visible.
		if(mCurFragment instanceof Updatable && mCurFragment.isVisible()) {
			((Updatable)mCurFragment).update();
		}

		// The LBS page sets no channel name here, so whatever value was set last stays in effect.
		if (intentID == INTENT_MOBILE_ID) {
			SensorsConfig.channelName = SensorsConfig.VideoChannelType.MORE_MOBILE_STAR_HOT.getLabel();
		} else if (intentID == INTENT_RANK_ID) {
			SensorsConfig.channelName = SensorsConfig.VideoChannelType.LIST.getLabel();
		} else if (intentID == INTENT_MEME_STAR_ID) {
			SensorsConfig.channelName = SensorsConfig.VideoChannelType.MEME_STAR.getLabel();
		}
	}

}
