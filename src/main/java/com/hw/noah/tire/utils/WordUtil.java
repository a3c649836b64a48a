package com.hw.noah.tire.utils;

import java.text.Normalizer;
import java.util.Map;
import java.util.Set;

/**
 * Text normalization of the fuzzy name search: full-width forms become their plain forms (NFKC),
 * then characters are replaced by the given map and the given characters dropped.
 */
public class WordUtil {
    private final Map<Character, Character> mReplacements;

    private final Set<Character> mDropped;

    /**
     * @param replacements characters to replace, or null
     * @param dropped characters to drop, or null
     */
    public WordUtil(Map<Character, Character> replacements, Set<Character> dropped) {
        mReplacements = replacements;
        mDropped = dropped;
    }

    public String str2Str(String text) {
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFKC);
        StringBuilder builder = new StringBuilder(normalized.length());
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if (mDropped != null && mDropped.contains(c)) {
                continue;
            }
            Character replacement = mReplacements == null ? null : mReplacements.get(c);
            builder.append(replacement == null ? c : replacement);
        }
        return builder.toString();
    }
}
