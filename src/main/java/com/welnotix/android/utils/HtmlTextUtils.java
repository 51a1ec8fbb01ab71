/*
 * Renders HTML or plain text into a TextView whose links are ShowURLSpan instances, and sets
 * LinkMovementClickMethod so taps reach those spans. One path parses HTML with inline images taken
 * from ImageCacheUtils: it draws a placeholder for an uncached image and renders again once that
 * image loads. The other path lets the TextView linkify web URLs, swaps the resulting spans and
 * adds emoticons.
 */
package com.welnotix.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.ShowURLSpan;

public class HtmlTextUtils {

    /**
     * 设置支持图片的HTML文本
     */
    public static void setHtmlTextWithImages(final TextView textView, final String html) {

        // Html.fromHtml calls this once per img tag, with the tag's src as source. A cached bitmap
        // is shown at once. Otherwise an async load starts and the app icon is returned as a
        // placeholder; when the load reports back, the whole HTML is parsed and set again, so this
        // getter runs anew for every image.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable;
                final Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(source, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                if (bitmap == null) {
                    ImageCacheUtils.getCache()
                            .loadAsync(source, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                @Override
                                public void onBitmapLoaded(String url, Bitmap bitmap) {
                                    setHtmlTextWithImages(textView, html);
                                }
                            });
                    drawable = textView.getResources().getDrawable(R.drawable.app_icon);
                } else {
                    drawable = new BitmapDrawable(bitmap);
                }
                // Bounds must be set before returning, because a Drawable with empty bounds draws
                // nothing inside its image span.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        Spanned spanned = Html.fromHtml(html, imageGetter, null);
        // The builder copy carries the same span objects at the same offsets, so spans found on
        // spanned can be located and removed in the builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        CharacterStyle[] characterStyles = spanned.getSpans(0, spanned.length(), CharacterStyle.class);
        for (int i = 0; i < characterStyles.length; i++) {
            if (characterStyles[i] instanceof URLSpan) {
                URLSpan span = (URLSpan)characterStyles[i];
                int start = spannableStringBuilder.getSpanStart(span);
                int end = spannableStringBuilder.getSpanEnd(span);
                // Each URLSpan is removed and a ShowURLSpan is put over the same range, given the
                // URL and the visible link text. For example, <a href="u">home</a> yields a
                // ShowURLSpan for u labelled home. Other CharacterStyle spans stay as parsed.
                spannableStringBuilder.removeSpan(span);
                span = new ShowURLSpan(textView.getContext(), span.getURL(), spannableStringBuilder.subSequence(start, end).toString());
                spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Without a movement method the TextView does not deliver taps to the link spans.
        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * 设置自动添加链接的文本
     */
    public static void setAutoLinkText(TextView textView, String text) {
        // Empty or null text clears the view and leaves the autolink mask and movement method
        // unchanged.
        if (StringUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            // Setting text with this mask makes the TextView run Linkify over web URLs and attach
            // URLSpans; reading getText back yields those spans for replacement below.
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setText(text);
            final CharSequence originalText = textView.getText();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);
            if (originalText instanceof Spanned) {
                final Spanned spanned = (Spanned) originalText;
                CharacterStyle[] characterStyles = spanned.getSpans(0, spanned.length(), CharacterStyle.class);
                for (int i = 0; i < characterStyles.length; i++) {
                    if (characterStyles[i] instanceof URLSpan) {
                        URLSpan span = (URLSpan) characterStyles[i];
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        spannableStringBuilder.removeSpan(span);
                        span = new ShowURLSpan(textView.getContext(), span.getURL(), spannableStringBuilder.subSequence(start, end).toString());
                        spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            EmoticonUtils.loadEmoticon(textView.getContext(), textView, spannableStringBuilder, spannableStringBuilder.length(), 0xFF404040);
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
            // The mask is cleared before the final setText so the TextView does not linkify again
            // and lay fresh URLSpans over the ShowURLSpans.
            textView.setAutoLinkMask(0);
            textView.setText(spannableStringBuilder);
        }
    }

}
