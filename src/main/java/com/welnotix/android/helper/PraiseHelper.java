/*
 * Records and checks praised ids in the shared object cache. The cache holds a map from a
 * caller-chosen key to a set of ids, and the id -1 is never stored and reads as not praised.
 * playPraiseAnimation inflates a praise view and animates it 30 dp upward from the given view's
 * screen position while it fades out.
 */
package com.welnotix.android.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PraiseHelper {

    public static boolean isPraised(long id, String key) {
        if (id != -1) {
            // Presence is checked before reading, so a cache without the entry reads as not
            // praised.
            if (Cache.contains(ObjectCacheID.PRAISED_PHOTO_STATE)) {
                Map<String, HashSet<Long>> map = Cache.getPraisedPhotoState();
                HashSet<Long> ids = map.get(key);
                if (ids != null && ids.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void markPraised(long id, String key) {
        if (id != -1) {
            // A missing map or set is created here; the whole map is written back so the cache
            // holds the new id.
            Map<String, HashSet<Long>> map = Cache.getPraisedPhotoState();
            if (map == null) {
                map = new HashMap<String, HashSet<Long>>();
            }
            HashSet<Long> ids = map.get(key);
            if (ids == null) {
                ids = new HashSet<Long>();
            }
            ids.add(id);
            map.put(key, ids);
            Cache.setPraisedPhotoState(map);
        }
    }

    public static void playPraiseAnimation(Context context, View v) {
        int[] start = new int[2];
        int[] end = new int[2];
        v.getLocationOnScreen(start);
        end[0] = start[0];
        // Screen y grows downward, so the end point keeps x and sits 30 dp above the start.
        end[1] = start[1] - DisplayUtils.dpToPx(30);
        View view = View.inflate(context, R.layout.layout_praise_animate, null);
        AnimationUtils.animateViewAlongPath(view, start, end,
                AnimationUtils.createAnimationSet(new Animation[]{AnimationUtils.createFadeOutAnimation()}));
    }

}
