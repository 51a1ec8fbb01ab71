package com.welnotix.android.widget.live.bottom.combo;

import android.graphics.drawable.GradientDrawable;

/**
 * A GradientDrawable with its fill colour, corner radius and stroke kept readable, so that
 * combo buttons can animate between two states.
 */
public class StrokeGradientDrawable {

    private final GradientDrawable gradientDrawable;
    private int strokeWidth;
    private int strokeColor;
    private int color;
    private float radius;

    public StrokeGradientDrawable(GradientDrawable drawable) {
        gradientDrawable = drawable;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        gradientDrawable.setColor(color);
    }

    public float getRadius() {
        return radius;
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        gradientDrawable.setCornerRadius(radius);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        gradientDrawable.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        gradientDrawable.setStroke(strokeWidth, strokeColor);
    }
}
