package com.welnotix.android.framework.widget.shape;

/**
 * An anchor point of a shape, in pixels.
 */
public class Point {

    public float x;

    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
