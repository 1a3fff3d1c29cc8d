/*
 * Builds a SpannableStringBuilder one segment at a time. The Builder keeps the text and style
 * settings of the segment in progress, and applyLast appends that text and sets one span per
 * chosen style over exactly its range, then clears the settings. append and build both flush the
 * pending segment, so a setter always styles the segment started last. For example, create("¥",
 * ctx).size(0.6f).append("99").bold().build() gives "¥99", with a 0.6 size span on the first
 * character and bold on the last two.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text segment by segment: create/of/from/newBuilder start with the first segment,
 * append starts the next one, and the style setters apply to the segment last started. build()
 * (or create()) returns the text. The setters' several names are the ones the callers use.
 */
public class SpanBuilder {

    private SpanBuilder() {
    }

    public static Builder create(CharSequence text, Context context) {
        return new Builder(text, context);
    }

    public static Builder of(CharSequence text, Context context) {
        return new Builder(text, context);
    }

    public static Builder from(CharSequence text, Context context) {
        return new Builder(text, context);
    }

    public static Builder newBuilder(CharSequence text, Context context) {
        return new Builder(text, context);
    }

    public static class Builder {
        private final Context context;
        /**
         * The growing result. build returns this same object, so segments appended after build
         * also change what was returned.
         */
        private final SpannableStringBuilder builder = new SpannableStringBuilder();

        private CharSequence text;
        private boolean hasColor;
        private int color;
        /**
         * -1 marks that no size was chosen; applyLast sets a size span only when the value differs
         * from -1.
         */
        private float proportion = -1;
        private boolean bold;
        private Bitmap image;

        Builder(CharSequence text, Context context) {
            this.context = context;
            this.text = text;
        }

        public Builder append(CharSequence text) {
            applyLast();
            this.text = text;
            return this;
        }

        /**
         * Ends the current segment; later setters style an empty one.
         */
        public Builder nextSegment() {
            return append("");
        }

        public Builder color(int color) {
            this.hasColor = true;
            this.color = color;
            return this;
        }

        public Builder setForegroundColor(int color) {
            return color(color);
        }

        public Builder foregroundColor(int color) {
            return color(color);
        }

        public Builder textColor(int color) {
            return color(color);
        }

        public Builder setColor(int color) {
            return color(color);
        }

        /**
         * Text size relative to the view's, e.g. 0.6f.
         */
        public Builder size(float proportion) {
            this.proportion = proportion;
            return this;
        }

        public Builder relativeSize(float proportion) {
            return size(proportion);
        }

        public Builder setProportion(float proportion) {
            return size(proportion);
        }

        public Builder setRelativeSize(float proportion) {
            return size(proportion);
        }

        public Builder textSize(float proportion) {
            return size(proportion);
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        /**
         * Draws the bitmap in place of the segment's text.
         */
        public Builder image(Bitmap bitmap) {
            this.image = bitmap;
            return this;
        }

        public SpannableStringBuilder build() {
            applyLast();
            text = null;
            return builder;
        }

        public SpannableStringBuilder create() {
            return build();
        }

        private void applyLast() {
            // A null text appends nothing and returns before the reset below, so styles set on it
            // stay pending for the next segment.
            if (text == null) {
                return;
            }
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            // An empty segment, such as one started by nextSegment, gets no spans; the reset below
            // drops its pending styles.
            if (end > start) {
                // Exclusive ends keep text inserted later at either edge outside the span.
                int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                if (image != null) {
                    // The characters stay in the text, and the ImageSpan draws the bitmap in their
                    // place, building its drawable with the context's resources.
                    builder.setSpan(new ImageSpan(context, image), start, end, flag);
                }
                if (hasColor) {
                    builder.setSpan(new ForegroundColorSpan(color), start, end, flag);
                }
                if (proportion != -1) {
                    builder.setSpan(new RelativeSizeSpan(proportion), start, end, flag);
                }
                if (bold) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
                }
            }
            // Clearing every setting keeps one segment's style from leaking into the next. With
            // text null, a second build appends nothing.
            text = null;
            hasColor = false;
            proportion = -1;
            bold = false;
            image = null;
        }
    }
}
