package com.hw.noah.tire.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spelling helpers of the fuzzy name search.
 */
public final class StringUtil {
    private static Transliterator sHanToLatin;

    private StringUtil() {
    }

    /**
     * The text with its Chinese characters spelled in pinyin (without tones or spaces) and all
     * letters in upper case; other characters are kept. For example "张San" gives "ZHANGSAN".
     */
    public static String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length() * 2);
        Transliterator transliterator = getTransliterator();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String part = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                part = transliterator.transliterate(part).replace(" ", "");
            }
            builder.append(part);
            i += Character.charCount(codePoint);
        }
        return builder.toString().toUpperCase(Locale.ENGLISH);
    }

    private static synchronized Transliterator getTransliterator() {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sHanToLatin;
    }
}
