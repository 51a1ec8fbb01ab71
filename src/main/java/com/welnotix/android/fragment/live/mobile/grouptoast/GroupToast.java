/*
 * Base for the group toasts: it shows a tip at most once per calendar day for each id. Per-id show
 * times are kept as a JSON map in preferences, under a key each subclass supplies. Callers check
 * shouldShow first, then call recordShown, which displays the toast and saves the current time.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class GroupToast {
    
    private Gson gson ;
    protected Map<Long, Long> timestamps;

    protected abstract String getTip();

    protected abstract String getTimeKey();

    public GroupToast() {
        super();
        GroupToastUtil.getInstance();
        gson = GroupToastUtil.getGson();
    }
    
    /**
     * Reloads the stored map so that earlier entries survive: stored {12:t1} plus recordShown(34)
     * writes {12:t1, 34:now}. commit writes synchronously.
     */
    public final void recordShown(long starId) {

        PromptUtils.showToast(getTip());
        Long currTime = System.currentTimeMillis();
        timestamps = null;
        String saved = Preferences.getStringPref(getTimeKey(), "");
        if (!TextUtils.isEmpty(saved)) {
            timestamps = gson.fromJson(saved, new TypeToken<HashMap<Long, Long>>() {}.getType());
        }
        if (timestamps == null) {
            timestamps = new HashMap<Long, Long>();
        }
        timestamps.put(starId, currTime);

        String json = gson.toJson(timestamps);
        Preferences.edit().putString(getTimeKey(), json).commit();
    }

    /**
     * Answers true unless the id's saved time falls on today according to TimeUtils.isToday.
     */
    public final boolean shouldShow(Long liveId) {

        String json = Preferences.getStringPref(getTimeKey(), "");
        Long currentTime = 0L;
        if (!TextUtils.isEmpty(json)) {

            timestamps = gson.fromJson(json, new TypeToken<HashMap<Long, Long>>() {}.getType());
            // A missing preference, a null parse or an absent id leaves the time at 0.
            currentTime = timestamps == null ? 0 : (timestamps.get(liveId) == null ? 0 : timestamps.get(liveId));
        }

        return !TimeUtils.isToday(currentTime);
    }

}
