package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Text with one style over its whole length, e.g. new StyledText(title, new ClickSpanFactory()).
 */
public class StyledText extends SpannableString {

    public StyledText(CharSequence text, CharacterStyle style) {
        super(text == null ? "" : text);
        setSpan(style, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
