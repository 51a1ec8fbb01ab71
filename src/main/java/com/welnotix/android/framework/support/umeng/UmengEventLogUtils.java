/*
 * Collects numbered INFO entries for one UmengEvent, and on every addInfo call reports that
 * event's label to MobclickAgent with the whole map attached.
 */
package com.welnotix.android.framework.support.umeng;

import com.welnotix.android.framework.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 友盟事件统计工具类
public class UmengEventLogUtils {

    private int infoIndex = 1;
    private Map<String, String> infoMap = new HashMap<String, String>();
    private UmengEvent event;

    public UmengEventLogUtils(UmengEvent event) {
        this.event = event;
    }

    public final UmengEventLogUtils addInfo(String info) {
        infoMap.put(new StringBuffer("INFO").append(infoIndex).toString(), info);
        // The index runs 1 to 9 and then 0, so the eleventh call reuses INFO1 and overwrites it,
        // which caps the map at ten entries.
        infoIndex = ++infoIndex % 10;
        // The full map goes out on every call, so three calls report {INFO1}, then {INFO1, INFO2},
        // then all three.
        MobclickAgent.onEvent(BaseApplication.getInstance(), event.getLabel(), infoMap);
        return this;
    }

}
