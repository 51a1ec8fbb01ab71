package com.welnotix.android.widget.common.refresh;

import android.graphics.Point;

/**
 * 图片绕原点旋转后，再平移多少才等于绕自身中心旋转。
 */
public final class RotateTranslateOffset {

    private RotateTranslateOffset() {
    }

    /**
     * @param width  图片宽
     * @param height 图片高
     * @param angle  旋转角度（度，顺时针）
     * @return 旋转后需要再平移的距离
     */
    public static Point getOffset(float width, float height, float angle) {
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float cx = width / 2f;
        float cy = height / 2f;
        // 中心点绕原点旋转后的位置。
        double rotatedX = cx * cos - cy * sin;
        double rotatedY = cx * sin + cy * cos;
        return new Point((int) Math.round(cx - rotatedX), (int) Math.round(cy - rotatedY));
    }
}
