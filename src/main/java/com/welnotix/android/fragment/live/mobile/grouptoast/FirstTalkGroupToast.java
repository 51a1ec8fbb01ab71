/*
 * Supplies the first-chat group toast: the tip comes from a string resource, and show times are
 * kept under a per-user preference key, for example user 5 gives "5-first_talk_time".
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;

public class FirstTalkGroupToast extends GroupToast {
    
    public FirstTalkGroupToast() {
        super();
        timestamps = GroupToastUtil.getInstance().firstTalkTimes;
    }
    
    @Override
    public final String getTip() {
        return BaseApplication.getInstance().getString(R.string.group_task_tip_first_chat);
    }

    @Override
    public final String getTimeKey() {
        return UserUtils.getUserId() + "-first_talk_time";
    }
}
