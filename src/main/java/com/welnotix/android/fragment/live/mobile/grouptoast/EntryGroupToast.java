/*
 * Supplies the daily room-entry group toast: the tip text comes from a string resource, and show
 * times are stored under a preference key made of the current user id plus "-enter_time".
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;

public class EntryGroupToast extends GroupToast {

    public EntryGroupToast() {
        super();
        timestamps = GroupToastUtil.getInstance().entryTimes;
    }

    @Override
    public final String getTip() {
        return BaseApplication.getInstance().getString(R.string.group_task_tip_day_in);
    }

    @Override
    public final String getTimeKey() {
        return UserUtils.getUserId() + "-enter_time";
    }
}
