/*
 * Splits text into tokens at any whitespace character or '|', dropping the separators, e.g.
 * "sea|blue sky" gives sea, blue, sky.
 */
package com.huawei.gallery.search.service;

import org.apache.lucene.analysis.util.CharTokenizer;

public class WhiteSpacePipeTokenizer extends CharTokenizer {
    @Override
    protected boolean isTokenChar(int c) {
        return !Character.isWhitespace(c) && c != 124;//124 is pipe
    }
}
