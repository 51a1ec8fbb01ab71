/*
 * Supplies the thirty-minute group toast: the tip comes from a string resource, and show times are
 * kept under a per-user preference key, for example user 5 gives "5-thirty_time".
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;

public class ThirtyMinitesGroupToast extends GroupToast {

    public ThirtyMinitesGroupToast() {
        super();
        timestamps = GroupToastUtil.getInstance().thirtyMinuteTimes;
    }

    @Override
    public final String getTip() {
        return BaseApplication.getInstance().getString(R.string.group_task_tip_30m);
    }

    @Override
    public final String getTimeKey() {
        return UserUtils.getUserId() + "-thirty_time";
    }
}
