/*
 * Accepts passwords of 8 to 40 characters that contain at least one ASCII digit and one ASCII
 * letter; "abcd1234" passes and "abcdefgh" fails. A null password throws.
 */
package app.util;

import java.util.regex.Pattern;

public class PasswordValidator {
    public static boolean isValidPassword(String password) {
        if (password.length() < 8 || password.length() > 40) {
            return false;
        }

        Pattern hasNumber = Pattern.compile(".*[0-9]+.*");
        Pattern hasLetter = Pattern.compile(".*[a-zA-Z]+.*");

        if (!hasNumber.matcher(password).matches() || !hasLetter.matcher(password).matches()) {
            return false;
        }
        return true;
    }
}
