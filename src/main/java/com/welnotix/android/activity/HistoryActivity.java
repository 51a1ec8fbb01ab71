/*
 * Hosts the viewing-history fragment declared in the layout and turns the action bar's share
 * button into a delete button that clears the history. When created, it sends a watch_history
 * event to Sensors analytics. On each resume, it sets the shared SensorsConfig channel name to the
 * history label.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.widget.main.MyRecentlyStarsFragmentNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class HistoryActivity extends BaseSlideClosableActivity {
	private MyRecentlyStarsFragmentNew mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histroy_look);

		getActionBarController().getShareButton().setText(getResources().getString(R.string.icon_font_delete));
		getActionBarController().getShareButton().setVisibility(View.VISIBLE);
		getActionBarController().getShareButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mFragment is assigned after this listener is set, but it is read only on a
				// click, by which time onCreate has filled it.
				mFragment.clearHistoryData();
			}
		});
		
		mFragment = (MyRecentlyStarsFragmentNew) getSupportFragmentManager().findFragmentById(R.id.id_fragment_history_look);

		// 神策统计代码
		try {
			// The event carries an empty property set. Any exception from tracking is printed and
			// ignored, so it can't stop the screen from opening.
			JSONObject properties = new JSONObject();
			SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("watch_history", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		SensorsConfig.channelName = SensorsConfig.VideoChannelType.HISTORY.getLabel();
	}
}
