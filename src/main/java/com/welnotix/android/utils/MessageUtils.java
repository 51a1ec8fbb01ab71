/*
 * Converts a MessageTemplate into one styled SpannableStringBuilder for a TextView. render walks
 * the items in order: text items are appended with a foreground color, white by default, while
 * image items are read from a '#'-separated string whose second field is the type and third the
 * value. Level types become level spans, gifts and untyped images become image spans, and
 * user_avatar values are collected in a list instead of being drawn. The result and avatar list
 * live in fields of a shared singleton, so each render overwrites the previous one and callers
 * must read getContent or getUserAvatars before the next render; emoticons are loaded into the
 * built text last.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.common.span.UrlImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageUtils {

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static MessageUtils instance;
    /**
     * Rebuilt by each render; null until the first render.
     */
    protected SpannableStringBuilder content;
    /**
     * Cleared at the start of each render; getUserAvatars returns this same list, so a caller
     * holding it sees it cleared and refilled.
     */
    private List<String> userAvatars = new ArrayList<String>();

    public static MessageUtils getInstance() {
        if (instance == null) {
            instance = new MessageUtils();
        }
        return instance;
    }

    public final void renderDefault(Context context, TextView textView, MessageTemplate messageTemplate) {
        // The value passed as resId is a pixel size: createImageSpan uses it as the width and
        // height of the image, here 20dp converted to pixels.
        int resId = DisplayUtils.dpToPx(20);
        render(context, textView, messageTemplate, resId);
    }

    public final void render(Context context, TextView textView, MessageTemplate messageTemplate, int resId) {
        content = new SpannableStringBuilder();
        userAvatars.clear();
        for (MessageTemplate.ItemsBean item : messageTemplate.getItems()) {
            // Non-empty text takes precedence; the img field is read only when the text is empty.
            if (!StringUtils.isEmpty(item.getText())) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item.getText());
                String color = item.getColor();
                if (StringUtils.isEmpty(color)) {
                    color = "#ffffff";
                }
                // Color.parseColor throws IllegalArgumentException on an unparseable color, which
                // aborts the whole render.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.append(spannableStringBuilder);
            } else {
                if (!StringUtils.isEmpty(item.getImg())) {
                    // Example: "x#user_level#12" gives type "user_level" and value "12"; anything
                    // before the first '#' is ignored, and a string with no '#' gives a null type.
                    String imgType = getImgType(item.getImg());
                    if (StringUtils.equals(imgType, "user_level")) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("level");
                        String imgValue = getImgValue(item.getImg());
                        Object span = null;
                        if (imgValue != null) {
                            int imgId = Integer.parseInt(imgValue);
                            int bitmapSize = DisplayUtils.dpToPx(14);
                            // Levels up to 29 get a 30dp container and higher ones 38dp, e.g. 12
                            // gives 30dp and 35 gives 38dp; a non-numeric value makes parseInt
                            // throw.
                            int containerSize = imgId <= 29 ? DisplayUtils.dpToPx(30) : DisplayUtils.dpToPx(38);
                            span = LevelSpanUtils.createLevelSpan(context, imgId, textView, containerSize, bitmapSize);
                        }
                        spannableStringBuilder.setSpan(span, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.append(spannableStringBuilder);
                    } else {
                        if (StringUtils.equals(imgType, "star_level")) {
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("level");
                            String imgValue = getImgValue(item.getImg());
                            Object imageSpanStarLevel = null;
                            int textSize = DisplayUtils.dpToPx(14);
                            if (imgValue != null) {
                                int starLevel = Integer.parseInt(imgValue);
                                imageSpanStarLevel = LevelSpanUtils.createLevelSpanDefault(context, starLevel, textSize, 10);
                            }
                            spannableStringBuilder.setSpan(imageSpanStarLevel, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            content.append(spannableStringBuilder);
                        } else {
                            if (StringUtils.equals(imgType, "user_avatar")) {
                                // Avatars are not drawn; their values, possibly null, are recorded
                                // in template order.
                                userAvatars.add(getImgValue(item.getImg()));
                            } else {
                                if (StringUtils.equals(imgType, "gift")) {
                                    // The parse sits outside the try, so a bad gift id throws out
                                    // of render, while a failed gift lookup or span build inside
                                    // the try only drops this item.
                                    long giftId = Integer.parseInt(getImgValue(item.getImg()));
                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("gift");
                                    try {
                                        Object imageSpanGift = createImageSpan(context, textView, Cache.findGift(giftId).getPicUrl(), resId);
                                        spannableStringBuilder.setSpan(imageSpanGift, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        content.append(spannableStringBuilder);
                                    } catch (Exception localException1) {
                                    }
                                } else {
                                    // Only images without a type are embedded by URL; unrecognized
                                    // types are skipped.
                                    if (StringUtils.isEmpty(imgType)) {
                                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("img");
                                        spannableStringBuilder.setSpan(createImageSpan(context, textView, item.getImg(), resId), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        content.append(spannableStringBuilder);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Emoticons are loaded over the whole built text only after all items are appended.
        EmoticonUtils.loadEmoticon(context, textView, this.content, this.content.length(), 0);
    }

    public final List<String> getUserAvatars() {
        return this.userAvatars;
    }

    public final SpannableStringBuilder getContent() {
        return content;
    }

    /**
     * Wraps the same builder in a one-element array; it is not a copy.
     */
    public final SpannableStringBuilder[] getContentArray() {
        SpannableStringBuilder[] stringBuilders = new SpannableStringBuilder[1];
        stringBuilders[0] = content;
        return stringBuilders;
    }

    /**
     * Returns field 1 of the '#' split, e.g. "a#gift#7" gives "gift"; fewer than two fields give
     * null.
     */
    public static String getImgType(String imgString) {
        String imgType = null;
        String[] arrayOfString = imgString.split("#");
        if ((arrayOfString != null) && (arrayOfString.length > 1)) {
            imgType = arrayOfString[1];
        }
        return imgType;
    }

    /**
     * Returns field 2 of the '#' split, e.g. "a#gift#7" gives "7"; fewer than three fields give
     * null.
     */
    public static String getImgValue(String imgString) {
        String imgType = null;
        String[] arrayOfString = imgString.split("#");
        if ((arrayOfString != null) && (arrayOfString.length > 2)) {
            imgType = arrayOfString[2];
        }
        return imgType;
    }

    /**
     * A cached bitmap whose height differs from bitmapSize is scaled to a bitmapSize square, so a
     * 40x20 bitmap with size 30 becomes 30x30. On a cache miss, the icon_gift drawable sized to
     * bitmapSize is passed to UrlImageSpan together with the view and URL.
     */
    private static Object createImageSpan(Context context, TextView view, String url, int bitmapSize) {


        CenterVerticalImageSpan imageSpan;
        ImageCache cacheUtils = ImageCacheUtils.getCache();
        Bitmap bitmap = cacheUtils.loadCachedBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (bitmap != null) {
            if (bitmap.getHeight() != bitmapSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
            }
            imageSpan = new CenterVerticalImageSpan(context, bitmap);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
            //设置大小
            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
            imageSpan = new UrlImageSpan(view, url, drawable, bitmapSize);
        }
        return imageSpan;
    }

}
