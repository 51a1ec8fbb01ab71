package com.welnotix.android.widget.common.waterdrop;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 管理拖动水滴用的覆盖层：{@link #init(Activity)} 记下界面，{@link #start()} 把覆盖层加到界面最上面。
 */
public class CoverManager {

    private static CoverManager instance;

    private Activity activity;
    private DropCover dropCover;
    private int maxDragDistance = 150;

    public static CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        dropCover = new DropCover(activity);
        releaseOnDestroy(activity);
    }

    private void releaseOnDestroy(final Activity owner) {
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a != owner) {
                    return;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (activity == owner) {
                    activity = null;
                    dropCover = null;
                }
            }
        });
    }

    /** 拖动超过这个距离（像素）松手时水滴消失。 */
    public void setMaxDragDistance(int maxDragDistance) {
        this.maxDragDistance = maxDragDistance;
    }

    public int getMaxDragDistance() {
        return maxDragDistance;
    }

    /** 把覆盖层加到已初始化界面的最上层。 */
    public static void start() {
        CoverManager manager = getInstance();
        if (manager.activity == null || manager.dropCover.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) manager.activity.getWindow().getDecorView();
        decor.addView(manager.dropCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    DropCover getDropCover() {
        return dropCover;
    }
}
