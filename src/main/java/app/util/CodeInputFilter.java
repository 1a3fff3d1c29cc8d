package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters that could carry markup or script into what is sent to the server
 * (< > & " ' ` \ { }); letters, digits, Chinese and ordinary punctuation pass.
 */
public class CodeInputFilter implements InputFilter {

    private static final String FORBIDDEN = "<>&\"'`\\{}";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (FORBIDDEN.indexOf(c) >= 0) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
