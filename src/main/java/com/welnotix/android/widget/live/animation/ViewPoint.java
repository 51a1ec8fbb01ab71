/*
 * Position value for path animations: pointX and pointY plus a type and up to two control points,
 * which ViewPathEvaluator reads according to the type. The cubic factory sets CURVE_TO3 with both
 * control points, while the empty factory and the public (x, y) constructor leave the type at 0,
 * which the evaluator treats as a jump to pointX and pointY.
 */
package com.welnotix.android.widget.live.animation;

public class ViewPoint {
    /**
     * 直线
     */
    public static final int LINE_TO = 1;
    /**
     * 二次贝塞尔曲线
     */
    public static final int CURVE_TO2 = 2;
    /**
     * 三次贝塞尔曲线
     */
    public static final int CURVE_TO3 = 3;

    public float pointX;
    public float pointY;

    int pointType;
    float ctrl1X;
    float ctrl1Y;
    float ctrl2X;
    float ctrl2Y;

    public ViewPoint(float x, float y) {
        this.pointX = x;
        this.pointY = y;
    }

    public static ViewPoint createEmpty() {
        return new ViewPoint();
    }

    public static ViewPoint createCubic(float x, float y,
                                        float ctrlX1, float ctrlY1, float ctrlX2, float ctrlY2) {
        return new ViewPoint(x, y, ctrlX1, ctrlY1, ctrlX2, ctrlY2);
    }

    private ViewPoint() {
        pointX = 0;
        pointY = 0;
        pointType = 0;
    }

    private ViewPoint(float x, float y,
                      float ctrlX1, float ctrlY1, float ctrlX2, float ctrlY2) {
        this.pointX = x;
        this.pointY = y;
        this.ctrl1X = ctrlX1;
        this.ctrl1Y = ctrlY1;
        this.ctrl2X = ctrlX2;
        this.ctrl2Y = ctrlY2;
        pointType = CURVE_TO3;
    }
}
