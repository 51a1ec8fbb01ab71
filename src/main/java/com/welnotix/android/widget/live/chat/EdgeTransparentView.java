/*
 * Fades selected edges of its children to transparent. Each child is drawn into an off-screen
 * layer. A white-to-transparent gradient strip is then painted over the chosen edges with DST_OUT,
 * which erases child pixels fully at the edge and less and less until fadeLength pixels in.
 * onSizeChanged sets the gradient and the cached size, which drawChild then reads.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

public class EdgeTransparentView extends FrameLayout {
    /**
     * These are bit flags for the edges attribute: top is 1, bottom 2, right 4 and left 8. An
     * edges value of 0 fades all four edges.
     */
    private int edgeTop = 0x01;
    private int edgeBottom = edgeTop << 1;
    private int edgeRight = edgeTop << 2;
    private int edgeLeft = edgeTop << 3;
    private int[] gradientColors = {Color.WHITE, Color.TRANSPARENT};
    private float[] gradientPositions = {0, 1};

    private float fadeLength;
    private int edges;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int viewWidth;
    private int viewHeight;

    public EdgeTransparentView(Context context) {
        this(context, null);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EdgeTransparentView);
        // Attribute index 0 is the edge mask and index 1 is the fade length, which falls back to
        // 20dp.
        edges = ta.getInt(0, 0);
        fadeLength = ta.getDimension(1, DisplayUtils.dpToPx(20));
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs along the y axis from 0 to fadeLength, so the strip drawn at the top
        // fades downward; the other edges reuse it by rotating the canvas.
        paint.setShader(new LinearGradient(0, 0, 0, fadeLength, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        viewWidth = getWidth();
        viewHeight = getHeight();

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The layer limits the DST_OUT erasing to the child just drawn; without it the paint would
        // also clear whatever lies beneath this view. restoreToCount at the end composites the
        // layer back.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        boolean childReturn = super.drawChild(canvas, child, drawingTime);
        //draw top
        if (edges == 0 || (edges & edgeTop) != 0) {
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
        }
        //draw bottom
        if (edges == 0 || (edges & edgeBottom) != 0) {
            int t = canvas.save();
            // Rotating 180 degrees about the centre maps the top strip onto the bottom edge.
            canvas.rotate(180, viewWidth / 2, viewHeight / 2);
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
            canvas.restoreToCount(t);
        }
        //draw right
        int fix = (viewHeight - viewWidth) / 2;
        if (edges == 0 || (edges & edgeRight) != 0) {
            int t = canvas.save();
            canvas.rotate(90, viewWidth / 2, viewHeight / 2);
            canvas.translate(0, fix);
            canvas.drawRect(0 - fix, 0, viewWidth + fix, fadeLength, paint);
            canvas.restoreToCount(t);
        }
        //draw left
        if (edges == 0 || (edges & edgeLeft) != 0) {
            int t = canvas.save();
            // A 270-degree turn sends the same shifted strip to the left edge.
            canvas.rotate(270, viewWidth / 2, viewHeight / 2);
            canvas.translate(0, fix);
            canvas.drawRect(0 - fix, 0, viewWidth + fix, fadeLength, paint);
            canvas.restoreToCount(t);
        }
        canvas.restoreToCount(count);
        return childReturn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
