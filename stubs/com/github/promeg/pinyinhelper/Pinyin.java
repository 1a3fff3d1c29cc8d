// Stand-in for TinyPinyin 2.0.x (not served): only the members this app calls.
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

import java.util.Locale;

/** Pinyin of Chinese characters, through the platform's ICU transliteration. */
public final class Pinyin {
    private static Transliterator hanToLatin;
    private static Transliterator latinToAscii;

    private Pinyin() {
    }

    /**
     * The pinyin of a Chinese character in capitals without tones, ü as V ('中' gives "ZHONG", '吕'
     * gives "LV"); other characters as they are.
     */
    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        String latin = transliterate(String.valueOf(c), false);
        // ü is written v, as in pinyin input
        latin = latin.replaceAll("[\u00fc\u01d6\u01d8\u01da\u01dc]", "v");
        return transliterate(latin, true).trim().toUpperCase(Locale.US);
    }

    private static boolean isChinese(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5) || c == '\u3007';
    }

    private static synchronized String transliterate(String text, boolean toAscii) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin/Names");
            latinToAscii = Transliterator.getInstance("Latin-ASCII");
        }
        return (toAscii ? latinToAscii : hanToLatin).transliterate(text);
    }
}
