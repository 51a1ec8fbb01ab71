/*
 * Holds the offsets, height, width, radius and stroke width of one shape.
 */
package com.welnotix.android.framework.widget.shape;

/**
 * 
 * <b>功能描述：</b><br>
 * 形状
 * 
 */
public class Shape {
    
    float xOffset;
    
    float yOffset;
    
    float height;

    float width;
    
    float radius;
    
    float strokeWidth;
}
