/*
 * Draws a vertical level ladder: the user's avatar, framed by head bitmaps, slides down a progress
 * track on the left, and to its right there is one row for each level that has a description,
 * showing that level's icon and wrapped text. The constructor builds levelIcons from the
 * LevelDetail enum and sums contentHeight, which onMeasure uses as the exact height. setLevel
 * turns a level into a pixel target and starts AutoRefreshAndLoadTask, which grows
 * animatedProgress. onDraw uses animatedProgress both as the avatar's vertical offset and as the
 * length of the coloured track. After the first animation, a Handler loop redraws every 100 ms
 * while the view is attached.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

/**
 * 等级会员界面View
 */
public class LevelDetailView extends View {
    /**
     * Extra pixels added to both head rects in onSizeChanged.
     */
    int borderWidth;
    private Paint paint;

    private LinearGradient gradient;
    /**
     * avatarBitmap can be replaced later by the async image callback, which does not invalidate;
     * the 100 ms redraw loop is what shows the new bitmap.
     */
    private Bitmap avatarBitmap, headBgBitmap, headIconBitmap;
    private int avatarWidth = DisplayUtils.dpToPx(40), avatarHeight = DisplayUtils.dpToPx(40);

    private Rect headSrcRect;

    private Rect headDstRect;
    private Xfermode xfermode;

    /**
     * Keyed by level number. Every level from 0 up gets an entry, and levels with empty text hold
     * null, so the key equals the index and null entries get no row.
     */
    private final SparseArray<Drawable> levelIcons = new SparseArray<Drawable>();
    /**
     * Current pixel length of the coloured track and the avatar's y offset. The background task
     * writes it and onDraw reads it.
     */
    public int animatedProgress = 0;
    private float targetProgress;
    private static final int REFRESH_PROGRESS = 1;

    private final int headAreaSize, itemHeight, topMargin, startPadding, extraOffset, iconGap;
    private int iconWidth, iconHeight;
    private int progressStartColor, progressEndColor, trackColor, contentHeight;
    private long level;

    private TextPaint textPaint;

    /**
     * Must be set before setLevel to take effect. At one itemHeight or more, the animation starts
     * part way down and the listener is asked to scroll.
     */
    private int pendingScroll = 0;
    private int smallIconDp = 30;
    private int largeIconDp = 38;

    private OnScrollParentListener scrollListener;

    /**
     * Set once the first animation finishes, so that onAttachedToWindow restarts the redraw loop
     * after a detach and reattach.
     */
    private boolean refreshLoopStarted = false;

    /**
     * Each message redraws and then queues the next one 100 ms later. Removing pending messages
     * first keeps only one in flight, even when sendEmptyMessage is called again.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    LevelDetailView.this.invalidate();
                    LevelDetailView.this.refreshHandler.removeMessages(REFRESH_PROGRESS);
                    LevelDetailView.this.refreshHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 100);
                    break;
            }
        }
    };

    public final void setPendingScroll(final int pendingScroll) {
        this.pendingScroll = pendingScroll;
    }

    public final void setScrollListener(OnScrollParentListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Levels 0 to 32 with their description text. An empty text gives that level no row or icon,
     * and setLevel places its progress between the neighbouring described levels.
     */
    enum LevelDetail {
        LEVEL_00(0L, "发言内容10字以内，间隔5秒"),
        LEVEL_01(1L, "发言内容50字以内，间隔5秒\n开启好友功能"),
        LEVEL_02(2L, "获得么么表情使用权"),
        LEVEL_03(3L, "发言内容50字以内，间隔2秒\n获得使用悄悄话特权"),
        LEVEL_04(4L, ""),
        LEVEL_05(5L, "获得柠檬表情使用特权"),
        LEVEL_06(6L, "解锁自行车座驾，首次解锁赠送7天"),
        LEVEL_07(7L, ""),
        LEVEL_08(8L, "可开通家族"),
        LEVEL_09(9L, "解锁哈雷摩托座驾，首次解锁赠送7天"),
        LEVEL_10(10L, "可开启会员隐身特权"),
        LEVEL_11(11L, "获得黄色弹幕使用特权"),
        LEVEL_12(12L, "解锁玛莎拉蒂座驾，首次解锁赠送7天"),
        LEVEL_13(13L, ""),
        LEVEL_14(14L, "获得个人主页背景装扮特权"),
        LEVEL_15(15L, "解锁大黄蜂座驾，首次解锁赠送7天"),
        LEVEL_16(16L, "获得自定义入场称号特权(称号长度5个字符，1种背景可选)"),
        LEVEL_17(17L, "获得绿色弹幕使用特权"),
        LEVEL_18(18L, "获得自定义入场称号特权(称号长度5个字符，3种背景可选)"),
        LEVEL_19(19L, "个人主页可上传自定义背景"),
        LEVEL_20(20L, "可选择对象屏蔽私聊解锁黑暗骑士座驾，首次解锁赠送7天"),
        LEVEL_21(21L, "获得橙色弹幕使用特权"),
        LEVEL_22(22L, "获得自定义入场称号特权(称号长度5个字符，5种背景可选)"),
        LEVEL_23(23L, "防止除运营、皇帝及以上的人禁言，踢出房间"),
        LEVEL_24(24L, ""),
        LEVEL_25(25L, "发言内容200字以内，间隔2秒\n每日1次机会全房间禁言60秒\n每日1次机会推荐主播30分钟\n解锁皮卡丘座驾，首次解锁赠送7天"),
        LEVEL_26(26L, "每日4次踢人、禁言机会\n每日3次机会全房间禁言60秒\n每日2次机会推荐主播30分钟\n解锁天使战马座驾，首次解锁赠送7天"),
        LEVEL_27(27L, "每日4次踢人、禁言机会\n每日5次机会全房间禁言60秒\n每日2次机会推荐主播60分钟\n解锁星空宗主座驾，首次解锁赠送7天"),
        LEVEL_28(28L, "每日4次踢人、禁言机会\n每日8次机会全房间禁言60秒\n每日3次机会推荐主播60分钟"),
        LEVEL_29(29L, "每日4次踢人、禁言机会\n每日15次机会全房间禁言60秒\n每日3次机会推荐主播90分钟"),
        LEVEL_30(30L, "霸气特权敬请期待"),
        LEVEL_31(31L, ""),
        LEVEL_32(32L, "");

        private long level;
        private String text;

        private LevelDetail(long level, String text) {
            this.level = level;
            this.text = text;
        }

        public final int getLevel() {
            return (int) level;
        }

        public final String getText() {
            return text;
        }

        /**
         * Linear scan over all values; returns null when no constant has that level.
         */
        public static LevelDetail findByLevel(int level) {
            for (LevelDetail levelDetail : LevelDetail.values()) {
                if ((int) levelDetail.level == level) {
                    return levelDetail;
                }
            }
            return null;
        }
    }

    public LevelDetailView(Context context) {
        this(context, null);
    }

    public LevelDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.borderWidth = DisplayUtils.dpToPx(2);
        this.topMargin = DisplayUtils.dpToPx(4);

        this.itemHeight = DisplayUtils.dpToPx(80);
        this.headAreaSize = DisplayUtils.dpToPx(80);
        this.trackColor = Color.parseColor("#e5e6eb");
        this.progressStartColor = Color.parseColor("#fed555");
        this.progressEndColor = Color.parseColor("#ffa200");
        this.startPadding = 0;

        this.iconGap = DisplayUtils.dpToPx(4);
        this.extraOffset = 0;

        try {
            // The loop relies on the enum levels running from 0 without gaps, so that
            // findByLevel(i) finds each one. Six levels have empty text (4, 7, 13, 24, 31, 32),
            // which leaves 27 rows and a contentHeight of 27 × 80 dp.
            final int length = LevelDetail.values().length;
            Drawable drawable;
            this.iconWidth = DisplayUtils.dpToPx(smallIconDp);
            this.iconHeight = DisplayUtils.dpToPx(14);
            for (int i = 0; i < length; i++) {
                if (TextUtils.isEmpty(LevelDetail.findByLevel(i).getText())) {
                    levelIcons.put(i, null);
                    continue;
                }

                drawable = LevelSpanUtils.getLevelDrawable(context, i);
                // Icons are 14 dp high. They are 30 dp wide below level 30 and 38 dp wide from
                // level 30 on.
                if (i < LevelDetail.LEVEL_30.getLevel()) {
                    drawable.setBounds(0, 0, iconWidth, iconHeight);
                } else {
                    drawable.setBounds(0, 0, DisplayUtils.dpToPx(largeIconDp), iconHeight);
                }
                levelIcons.put(i, drawable);
                this.contentHeight += this.itemHeight;
            }

            // When logged in with a picture URL, a cached bitmap is used if present. Otherwise the
            // default picture is shown while the async load runs.
            if (UserUtils.isLoggedIn()) {
                String picUrl = UserUtils.getUserInfo().getData().getPicUrl();
                if (!StringUtils.isEmpty(picUrl)) {
                    Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(picUrl, null, avatarWidth, avatarHeight);
                    if (bitmap == null) {
                        avatarBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_user_bg)).getBitmap();
                        ImageCacheUtils.getCache().loadAsync(picUrl, avatarWidth, avatarHeight, new ImageCache.Callback() {
                            @Override
                            public void onBitmapLoaded(String url, Bitmap bitmap) {
                                avatarBitmap = bitmap;
                            }
                        });
                    } else {
                        avatarBitmap = bitmap;
                    }
                } else {
                    avatarBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_user_bg)).getBitmap();
                }
            } else {
                avatarBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_user_bg)).getBitmap();
            }
            headBgBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.level_user_head_bg)).getBitmap();
            headIconBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.level_user_head_icon_bg)).getBitmap();

            // SRC_ATOP draws the source only where the destination is already opaque, so the
            // avatar takes on the shape of headBgBitmap.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One paint serves both the bitmaps and the 14 px round-capped track lines. Its shader and
        // xfermode are switched per draw.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(14);

        this.textPaint = new TextPaint();
        this.textPaint.setColor(getResources().getColor(R.color.black_color_80p));
        this.textPaint.setTextSize(getResources().getDimension(R.dimen.micro_text_size));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Source and destination are the same size, so the head icon is drawn unscaled with
        // borderWidth pixels of slack. This needs headIconBitmap to have loaded in the
        // constructor.
        headSrcRect = new Rect(0, 0, headIconBitmap.getWidth() + borderWidth, headIconBitmap.getHeight() + borderWidth);
        headDstRect = new Rect(0, 0, headIconBitmap.getWidth() + borderWidth, headIconBitmap.getHeight() + borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Centres the head icon in the head column and moves it down by animatedProgress, so the
        // avatar follows the end of the coloured track.
        canvas.translate(((headAreaSize - headIconBitmap.getWidth()) / 2), animatedProgress + topMargin);
        canvas.drawBitmap(headIconBitmap, headSrcRect, headDstRect, paint);
        // The offscreen layer makes SRC_ATOP composite only against headBgBitmap, not against the
        // head icon or anything else already on the canvas.
        int sc = canvas.saveLayer(0, 0, headAreaSize, headAreaSize, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.translate(DisplayUtils.dpToPx(2.5f), DisplayUtils.dpToPx(2.5f));
        canvas.drawBitmap(headBgBitmap, new Rect(0, 0, headBgBitmap.getWidth(), headBgBitmap.getHeight()), new Rect(0, 0, headBgBitmap.getWidth(), headBgBitmap.getHeight()), paint);
        paint.setXfermode(xfermode);
        // The avatar is scaled to headBgBitmap's size, whatever its own resolution.
        canvas.drawBitmap(avatarBitmap, new Rect(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight()), new Rect(0, 0, headBgBitmap.getWidth(), headBgBitmap.getHeight()), paint);
        // Cleared so that the track lines drawn next with the same paint use normal blending.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
        canvas.restore();

        // This translate is not restored. Everything after it is drawn in the column to the right
        // of the head area.
        canvas.translate(headAreaSize, 0);

        // The grey track runs from topMargin to the top of the last row. The shader has the same
        // colour at both ends, and setting it replaces any previous shader, whose colours would
        // otherwise override the paint colour.
        gradient = new LinearGradient(0, 0, getPaddingTop() + contentHeight - itemHeight, getPaddingTop() + contentHeight - itemHeight, trackColor, trackColor, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        canvas.drawLine(iconWidth / 2, getPaddingTop() + topMargin, iconWidth / 2, getPaddingTop() + contentHeight - itemHeight, paint);


        // The gradient spans exactly the current coloured length, so it is rebuilt every frame as
        // animatedProgress grows.
        gradient = new LinearGradient(0, 0, getPaddingTop() + animatedProgress + topMargin, getPaddingTop() + animatedProgress + topMargin, progressStartColor, progressEndColor, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // x is half the small icon width, so the line runs through the centre of the icons below
        // level 30.
        canvas.drawLine(iconWidth / 2, getPaddingTop() + topMargin, iconWidth / 2, getPaddingTop() + animatedProgress + topMargin, paint);

        canvas.translate(0, getPaddingTop());
        // draw level icon
        int offsetX = (int) iconWidth;
        // size() counts the null entries too. Because of that, i runs over every level number, and
        // only described levels are drawn.
        for (int i = 0; i < levelIcons.size(); i++) {
            if (levelIcons.get(i) == null) {
                continue;
            }
            Drawable drawable = levelIcons.get(i);
            if (i < LevelDetail.LEVEL_30.getLevel()) {
                // Bounds are reset on each frame and match those set in the constructor.
                drawable.setBounds(0, 0, iconWidth, iconHeight);
            } else {
                drawable.setBounds(0, 0, DisplayUtils.dpToPx(largeIconDp), iconHeight);
            }
            drawable.draw(canvas);
            int saveCount = canvas.save();
            // The text wraps to the canvas width minus the head column, one small icon and the
            // gap. The layout is rebuilt every frame.
            StaticLayout staticLayout = new StaticLayout(LevelDetail.findByLevel(i).getText(), textPaint, canvas.getWidth() - headAreaSize - iconWidth - iconGap + extraOffset, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            if (i >= LevelDetail.LEVEL_30.getLevel()) {
                // Rows for level 30 and above use the wider icon, so their text starts 16 dp
                // further right.
                offsetX = iconGap + DisplayUtils.dpToPx(largeIconDp) + DisplayUtils.dpToPx(16);
            } else {
                offsetX = iconGap + iconWidth;
            }
            canvas.translate(offsetX, 0);
            staticLayout.draw(canvas);
            // This undoes only the text shift. The next line then moves down a full row, and rows
            // add up only for levels that were drawn.
            canvas.restoreToCount(saveCount);
            canvas.translate(0, itemHeight);
        }
    }

    /**
     * targetProgress ends up as a pixel distance down the track. For level 6 the described levels
     * 1, 2, 3, 5 and 6 add five rows, which lands on level 6's row, the sixth one drawn.
     */
    public final void setLevel(final long level) {
        this.level = level;
        this.targetProgress = 0.0f;
        animatedProgress = 0;
        if (level == 0) {
            // One pixel rather than zero, so the background loop runs at least once for level 0.
            this.targetProgress = 1.0f;
        } else {
            int preLevel = 0;
            for (int i = 1; i <= this.level; i++) {
                if (TextUtils.isEmpty(LevelDetail.findByLevel(i).getText())) {
                    continue;
                }
                preLevel = i;
                this.targetProgress += itemHeight;
            }
            // levels without a description share the step up to the next described level
            if (preLevel < this.level) {
                int nextLevelGap = 0;
                for (int i = preLevel + 1; i < LevelDetail.values().length; i++) {
                    if (TextUtils.isEmpty(LevelDetail.findByLevel(i).getText())) {
                        continue;
                    }
                    nextLevelGap = i - preLevel;
                    break;
                }
                // Integer division happens first. For example, level 4 has preLevel 3 and next
                // described level 5, so the gap is 2 and this adds itemHeight / 2 * 1, half a row.
                // With no later described level, nothing is added and the target stays on the last row.
                if (nextLevelGap > 0) {
                    // level is a long, so this product is computed as a long and then added to the
                    // float target.
                    this.targetProgress += itemHeight / nextLevelGap * (level - preLevel);
                }
            }
        }
        // Example: with a target of 5 rows and pendingScroll of 2 rows, the animation starts at 3
        // × itemHeight. The listener is then asked for (5 − 1) × itemHeight − paddingTop, which
        // needs a listener to be set whenever pendingScroll reaches itemHeight.
        int fullItemCount = (int) (this.targetProgress / itemHeight);
        if (pendingScroll > 0) {
            int offsetItemCount = pendingScroll / itemHeight;
            if (offsetItemCount > 0 && fullItemCount >= offsetItemCount) {
                animatedProgress = (fullItemCount - offsetItemCount) * itemHeight;
                scrollListener.onScrollParent((fullItemCount - 1) * itemHeight - getPaddingTop());
            }
        }
        // 4 is the sleep in milliseconds between 5 px steps, about 1.25 px per ms.
        new AutoRefreshAndLoadTask().execute(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to paddingTop plus the summed row heights, whatever the parent
        // allows. Only the width comes from the parent's spec.
        final int contentHeight = getPaddingTop() + this.contentHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only after the first animation has finished, so an early attach doesn't start the loop
        // before setLevel runs.
        if (refreshLoopStarted) {
            refreshHandler.sendEmptyMessage(REFRESH_PROGRESS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no redraws are queued while detached.
        refreshHandler.removeMessages(REFRESH_PROGRESS);
        super.onDetachedFromWindow();
    }

    /**
     * Steps animatedProgress by 5px from a background thread until it reaches targetProgress, so
     * it can overshoot by up to 4px. It then starts the 100 ms redraw loop while the view is attached.
     */
    private class AutoRefreshAndLoadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. Without a window token the loop waits for
            // onAttachedToWindow.
            refreshLoopStarted = true;
            if (getWindowToken() != null) {
                LevelDetailView.this.refreshHandler.sendEmptyMessage(REFRESH_PROGRESS);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            invalidate();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Compares the int against the float target. A target of 0 skips the loop entirely.
            while (animatedProgress < targetProgress) {
                animatedProgress += 5;
                publishProgress(animatedProgress);
                try {
                    Thread.sleep(params[0]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * offset is the y position, in pixels, that the parent should scroll to so the current level
     * comes into view.
     */
    public interface OnScrollParentListener {
        void onScrollParent(int offset);
    }

}
