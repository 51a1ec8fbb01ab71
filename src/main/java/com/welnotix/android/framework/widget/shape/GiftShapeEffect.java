package com.welnotix.android.framework.widget.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a sent gift's picture many times along a shape (a heart unless the app's assets hold
 * "shape/<count>.xml" for the gift count), frame by frame: the pictures appear one after the
 * other, stay, then fade out. Frames are counted by the caller (GiftShapeAnimationView).
 */
public class GiftShapeEffect {

    /** Frames the shape stays whole, and frames it takes to fade. */
    private static final int HOLD_FRAMES = 20;
    private static final int FADE_FRAMES = 20;
    /** Pictures added per frame while the shape builds up. */
    private static final int APPEAR_PER_FRAME = 2;
    private static final int MAX_POINTS = 60;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Point> points = new ArrayList<Point>();
    private Bitmap bitmap;
    private int startFrame;
    private int width;

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lays out the shape for count gifts of the picture, starting at frame startFrame.
     */
    public void prepare(Context context, int startFrame, int count, Bitmap bitmap) {
        this.startFrame = startFrame;
        this.bitmap = bitmap;
        points.clear();
        List<Point> loaded = null;
        InputStream in = null;
        try {
            in = context.getAssets().open("shape/" + count + ".xml");
            loaded = ShapeXmlParser.parsePoints(in, 1f);
        } catch (Exception e) {
            loaded = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (loaded != null && !loaded.isEmpty()) {
            points.addAll(loaded);
        } else {
            points.addAll(heart(Math.max(8, Math.min(MAX_POINTS, count))));
        }
    }

    /**
     * n points on a heart curve filling about 80% of the width, from its top.
     */
    private List<Point> heart(int n) {
        List<Point> heart = new ArrayList<Point>();
        float size = (width > 0 ? width : 720) * 0.8f;
        float scale = size / 34f;
        float centerX = (width > 0 ? width : 720) / 2f;
        float centerY = size / 2f + (bitmap != null ? bitmap.getHeight() : 0);
        for (int i = 0; i < n; i++) {
            double t = 2 * Math.PI * i / n;
            double x = 16 * Math.pow(Math.sin(t), 3);
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            heart.add(new Point((float) (centerX + x * scale), (float) (centerY - y * scale)));
        }
        return heart;
    }

    /**
     * Draws the frame; after the fade nothing is drawn.
     */
    public void draw(Canvas canvas, int frameCount) {
        if (bitmap == null || points.isEmpty()) {
            return;
        }
        int frame = frameCount - startFrame;
        int appearFrames = (points.size() + APPEAR_PER_FRAME - 1) / APPEAR_PER_FRAME;
        int visible = Math.min(points.size(), Math.max(0, frame + 1) * APPEAR_PER_FRAME);
        int alpha = 255;
        int fadeFrame = frame - appearFrames - HOLD_FRAMES;
        if (fadeFrame >= FADE_FRAMES) {
            return;
        } else if (fadeFrame > 0) {
            alpha = 255 * (FADE_FRAMES - fadeFrame) / FADE_FRAMES;
        }
        paint.setAlpha(alpha);
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        for (int i = 0; i < visible; i++) {
            Point p = points.get(i);
            canvas.drawBitmap(bitmap, p.x - halfWidth, p.y - halfHeight, paint);
        }
    }
}
