package com.welnotix.android.widget.common.waterdrop;

import android.app.Activity;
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
    }

    /** 界面销毁时调用：只放开这个界面，之后 init 的新界面不受影响。 */
    public void release(Activity owner) {
        if (activity == owner) {
            activity = null;
            dropCover = null;
        }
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
