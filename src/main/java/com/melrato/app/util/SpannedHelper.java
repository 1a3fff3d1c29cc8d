/*
 * Builds styled text by appending pieces to one SpannableStringBuilder. Each piece can carry
 * color, relative-size or raised-baseline spans across its whole length. A single shared instance
 * is reused: obtain swaps in a fresh builder, the append methods add to it and return the helper
 * for chaining, and getText returns the builder itself. Empty or null pieces are skipped.
 */
package com.melrato.app.util;

import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

public class SpannedHelper {
    public SpannableStringBuilder builder = new SpannableStringBuilder();
    public static SpannedHelper instance = new SpannedHelper();

    public static SpannedHelper obtain() {
        // Replaces the builder rather than clearing it, so text already returned by getText is not
        // changed by later chains.
        instance.builder = new SpannableStringBuilder();
        return instance;
    }

    public SpannedHelper append(CharSequence charSequence) {
        if(!TextUtils.isEmpty(charSequence))
            builder.append(charSequence);
        return this;
    }

    public SpannedHelper appendColored(CharSequence charSequence, int color) {
        return appendSpan(charSequence, color, -1);

    }

    public SpannedHelper appendScaled(CharSequence charSequence, final float ratio) {
        return appendSpan(charSequence, -1, ratio);
    }

    /**
     * A value of -1 for color or ratio leaves that span out. For example, appendColored passes
     * ratio -1, so only the color span is set.
     */
    public SpannedHelper appendSpan(CharSequence charSequence, int color, final float ratio) {
        if(!TextUtils.isEmpty(charSequence)) {
            SpannableString spannableString = new SpannableString(charSequence);
            if(color != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                // EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text inserted at the
                // piece's edges.
                spannableString.setSpan(colorSpan, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(ratio != -1) {
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(ratio);
                spannableString.setSpan(relativeSizeSpan, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(spannableString);
        }
        return this;
    }

    public SpannedHelper appendSuperscript(CharSequence charSequence, int color) {
        if(!TextUtils.isEmpty(charSequence)) {
            SpannableString spannableString = new SpannableString(charSequence);

            if(color != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannableString.setSpan(colorSpan, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            MySup mySup = new MySup();
            spannableString.setSpan(mySup, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Superscript text is also shrunk to 70% of the surrounding size.
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
            spannableString.setSpan(relativeSizeSpan, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
        }
        return this;
    }

    public CharSequence getText() {
        return builder;
    }

    /**
     * Raises text by a third of the paint's ascent, which is negative. With an ascent of -30 px,
     * the baseline shifts by -10, moving the glyphs 10 px up.
     */
    public static class MySup extends SuperscriptSpan implements ParcelableSpan {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() / 3f);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            // Measuring applies the same shift as drawing, so layout accounts for the raised text.
            tp.baselineShift += (int) (tp.ascent() / 3f);
        }
    }

    public static class SpanStyle {
        public boolean enabled;
        public int value;
        public float ratio;
    }
}
