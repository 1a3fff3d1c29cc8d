package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice answers as bit masks: option A is bit 0, B bit 1, and so on, the layout ChoiceGroupView
 * reports. "AC" (or "A,C", "a c") gives 5.
 */
public class BioAnswerParser {

    private BioAnswerParser() {
    }

    /**
     * @throws IllegalArgumentException when the text holds anything but option letters and
     *                                  separators
     */
    public static int parse(String answer) {
        int mask = 0;
        for (char c : answer.trim().toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                mask |= 1 << (c - 'A');
            } else if (c != ',' && c != '，' && c != ';' && c != '、' && c != ' ') {
                throw new IllegalArgumentException("not a choice answer: " + answer);
            }
        }
        return mask;
    }

    /**
     * The option indexes set in the mask, lowest first: 5 gives [0, 2].
     */
    public static List<Integer> parseBits(int mask) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            if ((mask & (1 << i)) != 0) {
                indexes.add(i);
            }
        }
        return indexes;
    }
}
