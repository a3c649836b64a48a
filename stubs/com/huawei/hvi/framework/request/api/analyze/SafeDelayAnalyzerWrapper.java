/*
 * Stand-in for the hvi request framework's analyzer wrapper (com.huawei.hvi.framework.request.api
 * .analyze.SafeDelayAnalyzerWrapper): records points on an analyzer that may be null.
 */

package com.huawei.hvi.framework.request.api.analyze;

import com.huawei.hvi.foundation.utils.analyze.IAnalyzer;

/**
 * Null-safe access to an IAnalyzer.
 */
public final class SafeDelayAnalyzerWrapper {
    private final IAnalyzer analyzer;

    private SafeDelayAnalyzerWrapper(IAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public static SafeDelayAnalyzerWrapper from(IAnalyzer analyzer) {
        return new SafeDelayAnalyzerWrapper(analyzer);
    }

    public void recordPoint(String point) {
        if (analyzer != null) {
            analyzer.recordPoint(point);
        }
    }
}
