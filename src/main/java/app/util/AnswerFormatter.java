package app.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a choice answer as the option bit mask the question views use. The answer may be the mask
 * itself ("5"), a JSON object holding it under the given field ({"answer":5}), or option letters
 * ("AC", see BioAnswerParser). Anything unreadable gives 0, no option.
 */
public class AnswerFormatter {

    public static final AnswerFormatter formatter = new AnswerFormatter();

    private AnswerFormatter() {
    }

    public int format(String answer, String field) {
        if (TextUtils.isEmpty(answer)) {
            return 0;
        }
        String text = answer.trim();
        try {
            if (text.startsWith("{")) {
                return format(new JSONObject(text).optString(field), field);
            }
            if (text.matches("^[-+]?\\d+$")) {
                return Integer.parseInt(text);
            }
            return BioAnswerParser.parse(text);
        } catch (JSONException | IllegalArgumentException e) {
            return 0;
        }
    }
}
