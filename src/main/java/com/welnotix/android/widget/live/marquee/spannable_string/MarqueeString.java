package com.welnotix.android.widget.live.marquee.spannable_string;

import android.text.SpannableStringBuilder;

/**
 * Base for marquee texts. The colours are static, so one setting applies to every subclass and
 * must be made before any is built. An unset colour is 0, which is fully transparent.
 */
public class MarqueeString extends SpannableStringBuilder {

    // Span colours shared by all marquee strings
    public static int nameColor;

    public static int textColor;

    public static int normalColor;

    public static int highlightColor;
}
