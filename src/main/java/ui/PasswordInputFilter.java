package ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Password input: only visible ASCII characters (letters, digits, symbols) are kept; spaces,
 * Chinese and emoji are dropped.
 */
public class PasswordInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c <= ' ' || c > '~') {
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
