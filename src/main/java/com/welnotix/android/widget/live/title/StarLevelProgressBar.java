/*
 * A progress bar that shows how far the current star is through their bean level, on a 0–100
 * scale. It refreshes whenever a star-info notification arrives while the bar is attached.
 */
package com.welnotix.android.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.LevelUtils;

public class StarLevelProgressBar extends ProgressBar implements OnDataChangeObserver
{
    public StarLevelProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setMax(100);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value)
    {
        if(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // The star's total beans, or 0 when no star result exists, give a level whose progress
            // ratio is scaled to 100 and truncated. For example, a ratio of 0.456 becomes 45.6,
            // which is stored as 45.
            setProgress((int) (LevelUtils.beanLevelOf(LiveCommonData.getRoomStarResult() != null
                    ? LiveCommonData.getRoomStarResult().getData().getUser().getFinance().getBeanCountTotal() : 0L).getProgressRatio() * 100.0F));
        }
    }
}
