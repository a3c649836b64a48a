package com.huawei.multimedia.camerakit;

/**
 * Objects represent matched keywords and their location in the searched string.
 */
public class KeywordMatch extends org.ahocorasick.interval.Interval implements org.ahocorasick.interval.Intervalable {
    private final String keyword;

    /**
     * Constructor.
     *
     * @param first   The position of the first character in the matched string.
     * @param last    The position of the last character in the matched string.
     * @param keyword The matched keyword.
     */
    public KeywordMatch(int first, int last, String keyword) {
        // Both bounds are inclusive. A keyword of length n ending at position p starts at p - n +
        // 1, so "cat" ending at 5 spans 3..5.
        super(first, last);
        this.keyword = keyword;
    }

    /**
     * Getter for the matched keyword.
     *
     * @return The matched keyword.
     */
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        // Appends "=keyword" to the interval's own text, for example "3:5=cat".
        return super.toString() + '=' + keyword;
    }
}
