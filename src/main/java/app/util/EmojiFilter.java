package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji and other pictographs (surrogate pairs and "other symbol" characters) from typed or
 * pasted text; the rest of the text stays.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean emoji = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL
                    || c == '\u200D' || c == '\uFE0F';
            if (emoji) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the input as it is; otherwise the text without the emoji replaces it.
        return kept;
    }
}
