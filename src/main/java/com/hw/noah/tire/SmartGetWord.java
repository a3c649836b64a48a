package com.hw.noah.tire;

import com.hw.noah.tire.domain.SmartForest;

/**
 * Scans a text for the words of a trie, from left to right: at each position the longest word of
 * the trie that starts there is taken, and the scan goes on after it; positions where no word
 * starts are skipped.
 *
 * @param <T> type of the parameters kept at word ends
 */
public class SmartGetWord<T> {
    private final SmartForest<T> mForest;

    private final char[] mChars;

    private int mOffset;

    private T mParam;

    public SmartGetWord(SmartForest<T> forest, char[] chars) {
        mForest = forest;
        mChars = chars == null ? new char[0] : chars;
    }

    /**
     * The next word of the trie in the text, or null when there is none left.
     */
    public String getFrontWords() {
        if (mForest == null) {
            return null;
        }
        while (mOffset < mChars.length) {
            int end = -1;
            T param = null;
            SmartForest<T> branch = mForest;
            for (int i = mOffset; i < mChars.length; i++) {
                branch = branch.getBranch(mChars[i]);
                if (branch == null) {
                    break;
                }
                if (branch.getStatus() == 2 || branch.getStatus() == 3) {
                    end = i + 1;
                    param = branch.getParam();
                }
                if (branch.getStatus() == 3) {
                    break;
                }
            }
            if (end > 0) {
                String word = new String(mChars, mOffset, end - mOffset);
                mOffset = end;
                mParam = param;
                return word;
            }
            mOffset++;
        }
        return null;
    }

    /**
     * The parameters of the word getFrontWords() returned last.
     */
    public T getParam() {
        return mParam;
    }
}
