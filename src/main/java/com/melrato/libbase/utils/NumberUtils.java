package com.melrato.libbase.utils;

import androidx.annotation.Nullable;

/**
 * Numbers from the pages' query parameters: the int value, or null when the text is none.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    @Nullable
    public static Integer parseInt(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public static Integer parseIntOrNull(@Nullable String text) {
        return parseInt(text);
    }
}
