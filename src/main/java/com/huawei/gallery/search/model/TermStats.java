/*
 * Immutable record of one index term: the field it belongs to, its text and the number of
 * documents containing it.
 */
package com.huawei.gallery.search.model;

public final class TermStats {
    private final String mTermText;
    private final String mField;
    private final int mDocFreq;

    public TermStats(String field, String termText, int docFreq) {
        this.mField = field;
        this.mTermText = termText;
        this.mDocFreq = docFreq;
    }

    public String getTermText() {
        return mTermText;
    }

    public int getDocFreq() {
        return mDocFreq;
    }
}
