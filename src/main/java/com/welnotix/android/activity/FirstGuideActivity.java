/*
 * Shows a single full-screen guide image, then moves on after 3 seconds or when the image is
 * tapped, whichever comes first. Both routes call goNext, which opens MainActivity for a logged-in
 * user and EntryLoginActivity otherwise, then finishes this screen. The mFinished flag set in
 * finish, together with removing pending messages, keeps goNext from running twice.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends BaseActivity {

	private static final int MSG_GO_NEXT = 1;
	
	/**
	 * Receives the delayed MSG_GO_NEXT message. One delivered after finish is dropped by the
	 * mFinished check.
	 */
	private Handler mHandler = new Handler() {      

        @Override      
        public void handleMessage(Message msg) {
        	if (MSG_GO_NEXT == msg.what) {
        		if (!mFinished) {
        			goNext();
        		}
        	}
        }
        
    };
	
	private boolean mFinished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_first_guide);
		
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.id_first_guide_pager);
		List<View> views = new ArrayList<View>();
		
		mFinished = false;
		
		ImageView imageView = new ImageView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.img_first_guide);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mFinished) {
					goNext();
				}
			}			
		});
		views.add(imageView);
		
		ViewPagerAdapter<View> viewPagerAdapter = new ViewPagerAdapter<View>(views);
		viewPager.setAdapter(viewPagerAdapter);
		
		// Advances automatically after 3000 ms unless a tap gets there first.
		mHandler.sendEmptyMessageDelayed(MSG_GO_NEXT, 3000);
	}
	
	@Override
	public void finish() {
		// Set before super.finish so any later tap or queued message is ignored.
		mFinished = true;
		mHandler.removeMessages(MSG_GO_NEXT);
		mHandler.removeCallbacksAndMessages(null);
		super.finish();
	}

	private void goNext() {
		// Drops the pending timer so a tap doesn't lead to a second goNext.
		mHandler.removeMessages(MSG_GO_NEXT);
		if (UserUtils.isLoggedIn()) {
			startActivity(new Intent(this, MainActivity.class));
			// Set right after startActivity so the transition applies to this switch.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			startActivity(new Intent(this, EntryLoginActivity.class));
			overridePendingTransition(R.anim.login_entry_activity_fade_in, R.anim.login_entry_activity_fade_out);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

}
