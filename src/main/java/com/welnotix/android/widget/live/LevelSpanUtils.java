/*
 * Builds spans that draw user, star and group level badges inside a TextView, and puts them on
 * views. Each span wraps a badge image looked up by level and loaded through a shared cache, so
 * repeated calls reuse the same bitmap or GIF. Levels 11 and up use animated GIFs; lower levels
 * use static bitmaps. The styled and group variants subclass the centred image span and paint
 * white text over the icon after the image is drawn. The set methods put the span over a
 * placeholder string, so the badge takes the place of the text.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifSpan;

/**
 * 等级图标相关工具
 */
public class LevelSpanUtils {

    //创建等级spannable
    public static Object createLevelSpan(Context context, int level, View view, int maxWidth, int height) {
        // Returns Object because the result is either a GifSpan or a CenterVerticalImageSpan;
        // callers only pass it to setSpan.
        Object levelSpan;
        if(level >= 11){
            // The GIF is cached unscaled, and the width and height limits go to the span instead.
            // The drawable may be null if decoding failed.
            levelSpan = new GifSpan(loadLevelGif(context, LevelUtils.userLevelIconRes(level)), view, 2, maxWidth, height, 3);
        } else {
            Bitmap bitmap = loadLevelBitmap(context, LevelUtils.userLevelIconRes(level), height);
            levelSpan = new CenterVerticalImageSpan(context, bitmap);
        }
        return levelSpan;
    }

    //创建默认样式的横向等级图标
    public static Object createLevelSpanDefault(Context context, int level, int height, final int textSize) {
        return createLevelSpanStyled(context, level, height, textSize, false);
    }

    //创建默认样式的横向等级图标
    private static Object createLevelSpanStyled(Context context, int level, int height, final int textSize, boolean isStar) {
        //根据缓存获取等级icon
        int levelIconREs = LevelUtils.starLevelIconRes(level, isStar);
        Bitmap bitmap = loadLevelBitmap(context, levelIconREs, height);
        final String strLevel = LevelUtils.levelCode(level);
        // The bitmap width is captured once, so the text positions scale with the icon.
        final int strLen = bitmap.getWidth();
        return new CenterVerticalImageSpan(context, bitmap) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                // 设置文字颜色
                paint.setColor(Color.WHITE);
                // 设置文字大小
                paint.setTextSize(DisplayUtils.dpToPx(textSize));
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // top is negative and bottom positive, so their sum gives the offset that centres
                // the glyphs vertically. Example: top -20, bottom 5 and a centre of 50 give textY
                // = (int)(50 + 7.5) = 57.
                float fontHeight = fontMetrics.top + fontMetrics.bottom;
                // 文字在图标内垂直居中
                int textY = (int) ((bottom + top) / 2 - fontHeight / 2);
                // With centre alignment, the level code is centred three quarters of the way
                // across the icon, for example at x + 45 on a bitmap 60 px wide.
                canvas.drawText(strLevel, x + 0.75f * strLen, textY, paint);
            }
        };
    }

    //加载等级Bitmap并进行缓存
    private static Bitmap loadLevelBitmap(Context context, int levelIcon, int height) {
        // The key joins the resource id with "_h" and the height, for example "..._h40", so the
        // same icon at another height is cached separately.
        String cacheKey = levelIcon + "_h" + height;
        Bitmap bitmap = ChatUtils.getInstance().getBitmap(cacheKey);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResourceScaled(context.getResources(), levelIcon, 0, height);
            ChatUtils.getInstance().putBitmap(cacheKey, bitmap);
        }
        return bitmap;
    }

    //加载等级Gif并进行缓存
    private static GifDrawable loadLevelGif(Context context, int levelIcon) {
        // GIFs are cached by resource id alone, since no height scaling is applied to them.
        GifDrawable gifDrawable = ChatUtils.getInstance().getGif(levelIcon);
        if (gifDrawable == null) {
            try {
                gifDrawable = new GifDrawable(context.getResources(), levelIcon);
                ChatUtils.getInstance().putGif(levelIcon, gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gifDrawable;
    }

    /**
     * 根据等级获取等级图标
     */
    public static Drawable getLevelDrawable(Context context, int level) {
        int levelIcon = LevelUtils.userLevelIconRes(level);
        // Uses the same threshold as createLevelSpan: a cached GIF for level 11 and up, and the
        // plain resource drawable below that.
        if (level >= 11) {
            return loadLevelGif(context, levelIcon);
        }
        else {
            return context.getResources().getDrawable(levelIcon);
        }
    }

    /**
     * 设置等级文字
     */
    public static void setLevelText(Context context, TextView textView, int level, int height) {
        // The width allowance grows for levels above 29. Example: a height of 20 gives maxWidth 42
        // up to level 29 and 54 from level 30.
        float mult = level <= 29 ? 2.14f : 2.71f;
        int maxWidth = (int) (mult * height);
        Object levelSpan = createLevelSpan(context, level, textView, maxWidth, height);
        // The placeholder text only carries the span; the span covers all of it, so its characters
        // are never shown.
        SpannableString spannedString = new SpannableString("level");
        spannedString.setSpan(levelSpan, 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannedString);
    }

    /**
     * 设置默认样式的等级文字
     */
    public static void setLevelTextDefault(Context context, TextView view, int level, int height, int textSize) {
        setLevelTextStyled(context, view, level, height, textSize, false);
    }

    /**
     * 设置横向等级图标
     */
    public static void setLevelTextStyled(Context context, TextView textView, int level, int height, int textSize, boolean isStar) {
        Object levelSpan = createLevelSpanStyled(context, level, height, textSize, isStar);
        SpannableString spannedString = new SpannableString("level");
        spannedString.setSpan(levelSpan, 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannedString);
    }

    /**
     * 设置爱心团团员的等级
     */
    public static void setLevelTextWithName(Context context, TextView textView, int level, int height, String groupName) {
        // The text size is fixed at 8 and converted with dpToPx when the span is drawn.
        Object levelSpan = createLevelSpanWithText(context, level, height, 8, groupName);
        SpannableString spannedString = new SpannableString("level");
        spannedString.setSpan(levelSpan, 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannedString);
    }

    /**
     * 爱心团等级图标样式
     */
    public static Object createLevelSpanWithText(Context context, int level, int height, final int textSize, String groupName) {
        int iconRes = LevelUtils.loveGroupLevelIconRes(level);
        Bitmap bitmap = loadLevelBitmap(context, iconRes, height);
        //绘制等级
        final String strLevel = String.valueOf(level);
        final int strLen = bitmap.getWidth();
        return new CenterVerticalImageSpan(context, bitmap) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                // 设置文字颜色
                paint.setColor(Color.WHITE);
                // 设置文字大小
                paint.setTextSize(DisplayUtils.dpToPx(textSize));
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight = fontMetrics.top + fontMetrics.bottom;
                // 文字在图标内垂直居中
                int textY = (int) ((bottom + top) / 2 - fontHeight / 2);
                // The level number is centred at a quarter of the icon width and the group name at
                // 0.65 of it, both on the same baseline.
                canvas.drawText(strLevel, x + 0.25f * strLen, textY, paint);
                canvas.drawText(groupName, x + 0.65f * strLen, textY, paint);
            }
        };
    }
}
