package com.welnotix.android.widget.common.waterdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 盖在整个界面上的透明层：拖动水滴时在这里画出从原位置拉到手指处的水滴。
 */
public class DropCover extends View {

    /** 水滴被拖离足够远并松手时回调。 */
    public interface OnDragCompeteListener {
        void onDragComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private float radius;

    public DropCover(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    void startDrag(float x, float y, float radius) {
        dragging = true;
        startX = currentX = x;
        startY = currentY = y;
        this.radius = radius;
        invalidate();
    }

    void updateDrag(float x, float y) {
        currentX = x;
        currentY = y;
        invalidate();
    }

    void stopDrag() {
        dragging = false;
        invalidate();
    }

    float getDragDistance() {
        return (float) Math.hypot(currentX - startX, currentY - startY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dragging) {
            return;
        }
        float distance = getDragDistance();
        float maxDistance = CoverManager.getInstance().getMaxDragDistance();
        // 没拉断时，原位置留一个随距离变小的圆，并用线连着手指处的水滴。
        if (distance < maxDistance) {
            float startRadius = radius * (1f - distance / maxDistance * 0.7f);
            canvas.drawCircle(startX, startY, startRadius, paint);
            paint.setStrokeWidth(startRadius);
            canvas.drawLine(startX, startY, currentX, currentY, paint);
        }
        canvas.drawCircle(currentX, currentY, radius, paint);
    }
}
