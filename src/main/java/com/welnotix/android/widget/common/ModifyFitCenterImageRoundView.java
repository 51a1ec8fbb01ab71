/*
 * Draws the bitmap drawable clipped to a rounded rectangle over the padded content area, without
 * calling the superclass draw. Radii, border and press options come from XML, and onMeasure fills
 * in any radius left at 0. draw maps the bitmap through a shader matrix chosen by scale type,
 * fills the rounded rectangle, then strokes an optional border. setPressed records the flag that
 * draw uses to darken the image.
 */
package com.welnotix.android.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotix.android.R;

/**
 * 自定义ImageView的圆角图标
 */
public class ModifyFitCenterImageRoundView extends ModifyFitCenterImageView{

    private boolean pressEffectEnabled = false;
    /**
     * Corner radii in pixels; onMeasure replaces each one with half the content size whenever its
     * XML default is 0.
     */
    private int radiusX;
    private int radiusY;
    private boolean pressed = false;

    public ModifyFitCenterImageRoundView(Context context) {
        super(context);
        // Without an AttributeSet the radii and border width stay 0, so the radii come from the
        // view's size and no border is drawn.
        readAttributes(context, null);
    }

    public ModifyFitCenterImageRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ModifyFitCenterImageRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * The fifth column is an offset added to the channel, so red, green and blue each drop by 25
     * (200 becomes 175) while alpha is kept, darkening the pressed image.
     */
    public final float[] pressedColorMatrix = new float[] {
            1, 0, 0, 0, -25,
            0, 1, 0, 0, -25,
            0, 0, 1, 0, -25,
            0, 0, 0, 1, 0};
    public final float[] normalColorMatrix = new float[] {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    private int borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(0xffffffff);
    /**
     * The radii as read from XML, kept apart so onMeasure can tell whether to derive them; 0 means
     * derive.
     */
    private int defaultRadiusX;
    private int defaultRadiusY;

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ModifyFitCenterImageRoundView);
            radiusX = typedArray.getDimensionPixelSize(R.styleable.ModifyFitCenterImageRoundView_mfr_radiusX, radiusX);
            radiusY = typedArray.getDimensionPixelSize(R.styleable.ModifyFitCenterImageRoundView_mfr_radiusY, radiusY);
            defaultRadiusX = radiusX;
            defaultRadiusY = radiusY;
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.ModifyFitCenterImageRoundView_mfr_borderWidth, borderWidth);
            ColorStateList colors = typedArray.getColorStateList(R.styleable.ModifyFitCenterImageRoundView_mfr_borderColor);
            if (colors != null) {
                borderColor = colors;
            }
            pressEffectEnabled = typedArray.getBoolean(R.styleable.ModifyFitCenterImageRoundView_mfr_pressEffect, pressEffectEnabled);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Half the content size on both axes turns the shape into an ellipse: 100 x 100 content
        // gives radii 50 and 50, a circle; integer division turns 101 into 50.
        if (defaultRadiusX == 0) {
            radiusX = viewWidth / 2;
        }
        if (defaultRadiusY == 0) {
            radiusY = viewHeight / 2;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Drawable drawable = getDrawable();
        // For any drawable that is not a bitmap drawable, or for no drawable, nothing at all is
        // painted.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        if (bd == null) {
            bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.default_user_bg);
        }

        Bitmap bitmap = bd.getBitmap();
        if (bitmap == null) {
            return;
        }

        // CLAMP extends the bitmap's edge pixels past its bounds, so parts of the rectangle that
        // the mapped image does not cover take those edge colours.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        RectF srcRectF = new RectF(paddingLeft, paddingTop, width - paddingRight, height
                - paddingBottom);
        int bWidth = bd.getBitmap().getWidth();
        int bHeight = bd.getBitmap().getHeight();
        RectF desRectF = new RectF(0, 0, bWidth, bHeight);

        Matrix matrix = new Matrix();
        // Fit-center is the mapping for any scale type not handled below: a 200 x 100 bitmap in
        // 100 x 100 content scales by 0.5 to 100 x 50 and moves down 25 plus the top padding.
        matrix.setRectToRect(desRectF, srcRectF, Matrix.ScaleToFit.CENTER);

        ImageView.ScaleType scaleType = getScaleType();
        if (ImageView.ScaleType.CENTER == scaleType) {
            // setTranslate discards the fit mapping, so the bitmap keeps its size and is centered
            // on the whole view with padding not counted, then cast to whole pixels.
            matrix.setTranslate(
                    (int) ((width - bWidth) * 0.5f + 0.5f), (int) ((height - bHeight) * 0.5f + 0.5f));

        } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {

            float dx = 0, dy = 0;
            float scale;

            // Cross-multiplied aspect comparison, true when the bitmap is relatively wider, so it
            // is scaled to the view height and its sides are cropped: 200 x 100 in a 100 x 100
            // view gives scale 1 and dx -50, and (int)(-49.5) truncates to a shift of -49.
            if (bWidth * height > width * bHeight) {
                scale = (float) height / (float) bHeight;
                dx = (width - bWidth * scale) * 0.5f;
            } else {
                scale = (float) width / (float) bWidth;
                dy = (height - bHeight * scale) * 0.5f;
            }

            matrix.setScale(scale, scale);
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
            float scale;

            // Only shrinks, never enlarges: a 50 x 50 bitmap in a 100 x 100 view keeps scale 1 and
            // is offset by 25 on each axis.
            if (bWidth <= width && bHeight <= height) {
                scale = 1.0f;
            } else {
                scale = Math.min((float) width / (float) bWidth,
                        (float) height / (float) bHeight);
            }

            float dx = (int) ((width - bWidth * scale) * 0.5f + 0.5f);
            float dy = (int) ((height - bHeight * scale) * 0.5f + 0.5f);

            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }

        bitmapShader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);

        if (pressEffectEnabled && pressed) {
            paint.setColorFilter(new ColorMatrixColorFilter(pressedColorMatrix));
        } else {
            paint.setColorFilter(new ColorMatrixColorFilter(normalColorMatrix));
        }

        canvas.drawRoundRect(srcRectF, radiusX, radiusY, paint);
        // 绘制描边
        if (borderWidth > 0) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setColor(borderColor.getColorForState(getDrawableState(), 0xffffffff));
            p.setStrokeWidth(borderWidth);
            RectF rect = new RectF();
            rect.set(srcRectF);
            // A stroke straddles its path, so insetting by half the width keeps the border inside
            // the content rectangle; integer division makes a width of 3 inset by 1.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, radiusX, radiusY, p);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Stored before invalidate so that the redraw applies or removes the darkening.
        this.pressed = pressed;
        super.setPressed(pressed);
        invalidate();
    }
}
