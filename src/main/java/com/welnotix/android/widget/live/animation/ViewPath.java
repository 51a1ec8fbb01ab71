/*
 * Ordered list of path points for a view animation: empty and cubic points are appended in call
 * order, and getPoints hands back the live list itself, so a caller's changes to it show up here.
 */
package com.welnotix.android.widget.live.animation;

import java.util.ArrayList;
import java.util.Collection;

public class ViewPath {
    private ArrayList<ViewPoint> points = new ArrayList<ViewPoint>();

    /**
     * 添加空点
     */
    public final void addEmptyPoint() {
        points.add(ViewPoint.createEmpty());
    }

    /**
     * 添加三次贝塞尔曲线的路径
     */
    public final void addCubicPoint(float endX, float endY,
                                    float ctrl1X, float ctrl1Y, float ctrl2X, float ctrl2Y) {
        points.add(ViewPoint.createCubic(endX, endY, ctrl1X,
                ctrl1Y, ctrl2X, ctrl2Y));
    }

    /**
     * 获取点的Collection集合
     */
    public final Collection<ViewPoint> getPoints() {
        return points;
    }
}
