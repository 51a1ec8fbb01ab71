/*
 * Singleton entry point that raises the four group toasts. Each trigger method first checks
 * LiveCommonData.isGroupReady. It then builds a new toast by type through GroupToastFactory, and
 * showToast shows it only if that toast's stored time for the star id is not today. The class also
 * owns the shared Gson used for JSON storage. It also holds the per-type maps that the toast
 * constructors assign to their timestamps field.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.google.gson.Gson;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.HashMap;
import java.util.Map;

/**
 * Toast提示
 *
 */
public class GroupToastUtil {
    
    private final static Gson gson = new Gson();
    private static GroupToastUtil instance = null;
    private GroupToast currentToast;
    
    public Map<Long, Long> entryTimes = new HashMap<Long, Long>();
    public Map<Long, Long> thirtyMinuteTimes = new HashMap<Long, Long>();
    public Map<Long, Long> firstGiftTimes = new HashMap<Long, Long>();
    public Map<Long, Long> firstTalkTimes = new HashMap<Long, Long>();
    
    private GroupToastUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static GroupToastUtil getInstance() {
        if (instance == null) {
            instance = new GroupToastUtil();
        }
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    public final void triggerEntryToast(Long starId) {
        if(LiveCommonData.isGroupReady()) {
            currentToast = GroupToastFactory.create("ENTRY_TOAST");
            showToast(starId);
        }
    }

    public final void triggerThirtyMinuteToast(Long starId) {
        if(LiveCommonData.isGroupReady()){
            currentToast = GroupToastFactory.create("THIRTY_ARRIVED_TOAST");
            showToast(starId);
        }
    }

    public final void triggerFirstGiftToast(Long starId) {
        if(LiveCommonData.isGroupReady()) {
            currentToast = GroupToastFactory.create("FIRST_GIFT_TOAST");
            showToast(starId);
        }
    }
    
    public final void triggerFirstTalkToast(Long starId) {
        if(LiveCommonData.isGroupReady()) {
            currentToast = GroupToastFactory.create("FIRST_TALK_TOAST");
            showToast(starId);
        }
    }
    
    /**
     * shouldShow must run before recordShown, because recordShown stores today's time for this id;
     * when the toast is skipped, currentToast is cleared.
     */
    private void showToast(Long starId) {
        if (currentToast.shouldShow(starId)) {
            currentToast.recordShown(starId);
        } else {
            currentToast = null;
        }
    }
}
