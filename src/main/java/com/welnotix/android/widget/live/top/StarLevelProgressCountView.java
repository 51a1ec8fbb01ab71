/*
 * Shows how many beans the live star still needs to reach the next level. Each time star info
 * loads successfully, the view reads the star's total bean count and maps it to level info through
 * LevelUtils. It then formats the remaining amount into a string resource. It listens only while
 * attached to a window.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.LevelUtils;

public class StarLevelProgressCountView extends TextView implements OnDataChangeObserver{
	
	public StarLevelProgressCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver((OnDataChangeObserver)this);
        CommandCenter.getInstance().unregister(StarLevelProgressCountView.this);
    }


	@Override
	public void onDataChanged(IssueKey key, Object value) {
		 if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
			 // When no star result is cached, the total is taken as 0, so the level info for zero
			 // beans is used.
			 LevelUtils.LevelInfo beanLevelInfo = LevelUtils.beanLevelOf(LiveCommonData.getRoomStarResult() != null ? LiveCommonData.getRoomStarResult().getData().getUser().getFinance().getBeanCountTotal() : 0L);
			 // Remaining beans are the size of the current level range minus the progress within
			 // it. For example, a range of 1000 with progress 250 gives 750.
			 long needBean = (beanLevelInfo.getRangeSize() - beanLevelInfo.getProgress());
			 setText(getContext().getString(R.string.star_upgrade_info,needBean));
		 }
		
	}

}
