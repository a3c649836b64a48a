package com.huawei.multimedia.camerakit;

/**
 * SearchConfig
 */
public class SearchConfig {
    /**
     * Every flag is false unless set. With the defaults, search reports all matches, including
     * overlapping ones, case-sensitively, with no word-boundary check, and walks the whole text.
     */
    private boolean stopAtFirstMatch;

    private boolean allowOverlaps;

    private boolean wholeWordsAlphabetic;

    private boolean wholeWordsWhitespace;

    /**
     * Affects only the searched text, which is lowered one character at a time; keywords are not
     * changed.
     */
    private boolean caseInsensitive;

    /**
     * Whether to stop at first match.
     *
     * @return true if it stops at the first found match.
     */
    public boolean isStopAtFirstMatch() {
        return stopAtFirstMatch;
    }

    /**
     * Whether it outputs overlapping matches.
     *
     * @return true if overlapping matches are returned.
     */
    public boolean isAllowOverlaps() {
        return allowOverlaps;
    }

    /**
     * Whether it accepts only whole words, if the neighboring character is an alphabetic character.
     *
     * @return true if it accepts only whole words.
     */
    public boolean isWholeWordsAlphabetic() {
        return wholeWordsAlphabetic;
    }

    /**
     * Whether it accepts only whole words, if the neighboring character is an whitespace.
     *
     * @return true if it accepts only whole words.
     */
    public boolean isWholeWordsWhitespace() {
        return wholeWordsWhitespace;
    }

    /**
     * Whether it searches in the input string in lower case.
     *
     * @return true if it is a case-insensitive search.
     */
    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }
}
