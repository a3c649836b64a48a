package com.huawei.multimedia.camerakit;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text, used to sort and search app names.
 */
public final class PinyinConverter {
    private static final Transliterator TO_PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    private PinyinConverter() {
    }

    /**
     * Each Chinese character becomes its pinyin, the syllables joined by the separator; other
     * characters stay as they are. For example "相机" with "," gives "xiang,ji".
     */
    public static String toPinyin(String text, String separator) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean lastWasHan = false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            boolean isHan = Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
            if (isHan) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(TO_PINYIN.transliterate(ch));
            } else {
                if (lastWasHan) {
                    sb.append(separator);
                }
                sb.append(ch);
            }
            lastWasHan = isHan;
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
