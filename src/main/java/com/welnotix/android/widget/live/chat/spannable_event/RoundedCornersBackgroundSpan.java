/*
 * Line background span that paints rounded boxes behind character ranges, each range in its own
 * color. For each drawn line, drawBackground first picks a vertical padding from slash-prefixed
 * words in the text. Then, for every range overlapping the line, it trims whitespace around the
 * line and draws one rounded rectangle over the covered part. The two counters exist only for that
 * trimming.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.style.LineBackgroundSpan;

import java.util.List;

public final class RoundedCornersBackgroundSpan implements LineBackgroundSpan {
    public static final CharSequence indent = "   ";
    private static final class BackgroundHolder {
        private int start;
        private int end;
        private int color;
    }

    private List<BackgroundHolder> holders;
    private RectF rect;
    private Paint paint;
    private float cornerRadius;
    private float lineHeight;
    private String[] prefixes;

    @Override
    public final void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
        int linePadding = 0;
        // The whole text, not just this line, is split on "/", and piece 0 (before any slash) is
        // skipped. Example: "hi /abc x" with prefix "/ab" gives "/abc x", which matches, so every
        // line of this text gets 6 pixels of extra top offset.
        String[] strs = text.toString().split("/");
        for (int i = 1; i < strs.length; i++) {
            String str = "/" + strs[i];
            boolean isContains = false;
            for (int j = 0; j < prefixes.length; j++) {
                if (str.startsWith(prefixes[j])) {
                    isContains = true;
                    break;
                }
            }
            if (isContains) {
                linePadding = 6;
                break;
            }
        }
        for (BackgroundHolder holder : holders) {
            // Both comparisons are inclusive, so a range that only touches the line at one end
            // still counts as overlapping.
            if (start <= holder.end && end >= holder.start) {
                CharSequence sequence = text.subSequence(start, end);
                int originalLength = sequence.length();

                if (!TextUtils.isEmpty(sequence.toString())) {
                    // Whitespace means any char at or below space, the same rule trim uses.
                    // Example: " ab  " has 1 leading and 2 trailing, so start moves up by 1 and
                    // end down by 2; the shifted values carry on to later ranges in this loop.
                    if (originalLength != sequence.toString().trim().length()) {
                        int prefixWhiteSpace = countLeadingWhitespace(sequence);
                        int suffixWhiteSpace = countTrailingWhitespace(sequence, prefixWhiteSpace);

                        start += prefixWhiteSpace;
                        end -= suffixWhiteSpace;
                    }

                    // Limits the drawn part to where the trimmed line and the range intersect.
                    int bg_start = start < holder.start ? holder.start : start;
                    int bg_end = end > holder.end ? holder.end : end;

                    if (bg_start != bg_end) {
                        // X positions are measured from the trimmed line start, beginning at 0 and
                        // not at left.
                        float leftX = p.measureText(text, start, bg_start);
                        float rightX = leftX + p.measureText(text, bg_start, bg_end);

                        // The top edge does not use the line's top: with lineHeight 30 it is 20,
                        // or 26 with slash padding. The bottom sits at baseline plus descent, and
                        // the right edge is pulled in by cornerRadius.
                        rect.set(leftX, linePadding + (lineHeight - lineHeight / 3), rightX - cornerRadius, baseline + p.descent());
                        paint.setColor(holder.color);
                        c.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    }
                }

            }
        }


    }

    private static int countLeadingWhitespace(CharSequence seq) {
        int count = 0;
        int len = seq.length();
        for (int i = 0; i < len; i++) {
            if (seq.charAt(i) <= ' ') {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    private static int countTrailingWhitespace(CharSequence seq, int leadingWhiteSpaceNum) {
        int count = 0;
        int len = seq.length();
        // The loop stops at the leading count so an all-blank sequence is not counted twice: "   "
        // gives 3 leading and 0 trailing.
        for (int i = len-1; i >= leadingWhiteSpaceNum; i--) {
            if (seq.charAt(i) <= ' ') {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    public static class TextPartsBuilder {
    }
}
