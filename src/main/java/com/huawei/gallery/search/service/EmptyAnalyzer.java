/*
 * Analyzer that splits text with WhiteSpacePipeTokenizer and lowercases each token.
 */
package com.huawei.gallery.search.service;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;

//only takes care of whitespace tokenizer and lowcase filter
public class EmptyAnalyzer extends Analyzer {

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // The same chain is built for every field; fieldName is not used.
        final WhiteSpacePipeTokenizer source = new WhiteSpacePipeTokenizer();
        final LowerCaseFilter filter = new LowerCaseFilter(source);
        return new TokenStreamComponents(source, filter);
    }

}
