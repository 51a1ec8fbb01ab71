package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 把图片裁成圆形（设置了圆角半径时为圆角矩形）显示的 ImageView，可带一圈描边。
 */
public class RoundImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();

    private int borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.WHITE);
    /** 圆角半径；小于等于 0 时裁成圆形。 */
    private float radius;
    private float radiusY;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor != null ? borderColor : ColorStateList.valueOf(Color.WHITE);
        invalidate();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public void setRadius(float radiusX, float radiusY) {
        this.radius = radiusX;
        this.radiusY = radiusY;
        invalidate();
    }

    /** 按当前的描边宽度和颜色重画描边。 */
    public void applyBorder() {
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }

        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        drawRect.set(left, top, left + size, top + size);
        if (radius > 0) {
            drawRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }

        // 居中裁剪：按短边缩放，把图片中心对齐到绘制区域中心。
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max(drawRect.width() / bitmap.getWidth(), drawRect.height() / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(drawRect.left + (drawRect.width() - bitmap.getWidth() * scale) / 2f,
                drawRect.top + (drawRect.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        if (radius > 0) {
            canvas.drawRoundRect(drawRect, radius, radiusY, bitmapPaint);
        } else {
            canvas.drawOval(drawRect, bitmapPaint);
        }

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor.getColorForState(getDrawableState(), borderColor.getDefaultColor()));
            borderRect.set(drawRect);
            borderRect.inset(borderWidth / 2f, borderWidth / 2f);
            if (radius > 0) {
                canvas.drawRoundRect(borderRect, radius, radiusY, borderPaint);
            } else {
                canvas.drawOval(borderRect, borderPaint);
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 ? width : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable || drawable.getIntrinsicHeight() <= 0 ? height : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
