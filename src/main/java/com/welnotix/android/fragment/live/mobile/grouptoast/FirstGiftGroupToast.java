/*
 * Supplies the first-gift group toast: the tip comes from a string resource, and show times are
 * kept under a per-user preference key, for example user 5 gives "5-first_gift_time".
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;

public class FirstGiftGroupToast extends GroupToast {

    public FirstGiftGroupToast() {
        super();
        timestamps = GroupToastUtil.getInstance().firstGiftTimes;
    }

    @Override
    public final String getTip() {
        return BaseApplication.getInstance().getString(R.string.group_task_tip_first_gift);
    }

    @Override
    public final String getTimeKey() {
        return UserUtils.getUserId() + "-first_gift_time";
    }
}
