/*
 * Interpolates a view's position between two ViewPoints for an Android animator, choosing a
 * straight line, quadratic or cubic Bézier by the end point's type. Each segment starts where the
 * previous one ended: a cubic start point contributes its ctrl2, a quadratic one its ctrl1, and
 * any other its pointX and pointY. Each call returns a fresh ViewPoint whose type is 0.
 */
package com.welnotix.android.widget.live.animation;

import android.animation.TypeEvaluator;

public class ViewPathEvaluator implements TypeEvaluator {

    /**
     * 此函数根据原始点(动画起始时的点的位置)，目标点(动画结束时的点的位置)，和动画进度因子，所确定的动画当前的位置
     * <p/>
     * 按直线或贝塞尔曲线公式换算出当前位置
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        ViewPoint start = (ViewPoint) startValue;
        ViewPoint end = (ViewPoint) endValue;

        float x, y;

        if (end.pointType == ViewPoint.LINE_TO) {
            float startX = start.pointType == ViewPoint.CURVE_TO2 ? start.ctrl1X : start.pointX;
            startX = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2X : startX;
            float startY = start.pointType == ViewPoint.CURVE_TO2 ? start.ctrl1Y : start.pointY;
            startY = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2Y : startY;

            x = startX + (end.pointX - startX) * fraction;
            y = startY + (end.pointY - startY) * fraction;
        } else if (end.pointType == ViewPoint.CURVE_TO3) {

            float startX = start.pointType == ViewPoint.CURVE_TO2 ? start.ctrl1X : start.pointX;
            startX = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2X : startX;
            float startY = start.pointType == ViewPoint.CURVE_TO2 ? start.ctrl1Y : start.pointY;
            startY = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2Y : startY;

            // Cubic Bernstein weights applied in order to start, pointX, ctrl1 and ctrl2, so
            // fraction 1 lands on ctrl2. At fraction 0.5 the weights are 1/8, 3/8, 3/8, 1/8: with
            // x values 0, 100, 200 and 300 the result is 150.
            x = (1 - fraction) * (1 - fraction) * (1 - fraction) * startX
                    + 3 * (1 - fraction) * (1 - fraction) * fraction * end.pointX
                    + 3 * (1 - fraction) * fraction * fraction * end.ctrl1X
                    + fraction * fraction * fraction * end.ctrl2X;
            y = (1 - fraction) * (1 - fraction) * (1 - fraction) * startY
                    + 3 * (1 - fraction) * (1 - fraction) * fraction * end.pointY
                    + 3 * (1 - fraction) * fraction * fraction * end.ctrl1Y
                    + fraction * fraction * fraction * end.ctrl2Y;
        } else if (end.pointType == ViewPoint.CURVE_TO2) {
            float startX = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2X : start.pointX;
            float startY = start.pointType == ViewPoint.CURVE_TO3 ? start.ctrl2Y : start.pointY;

            // Quadratic weights on start, pointX and ctrl1, ending on ctrl1; at fraction 0.5 they
            // are 1/4, 1/2 and 1/4.
            x = (1 - fraction) * (1 - fraction) * startX
                    + 2 * (1 - fraction) * fraction * end.pointX
                    + fraction * fraction * end.ctrl1X;

            y = (1 - fraction) * (1 - fraction) * startY
                    + 2 * (1 - fraction) * fraction * end.pointY
                    + fraction * fraction * end.ctrl1Y;
        } else {
            // Any other type, such as an empty point, jumps straight to the end position without
            // interpolating.
            x = end.pointX;
            y = end.pointY;
        }

        return new ViewPoint(x, y);
    }
}
