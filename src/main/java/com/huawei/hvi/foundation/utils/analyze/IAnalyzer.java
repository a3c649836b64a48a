package com.huawei.hvi.foundation.utils.analyze;

/**
 * Records named time points of one piece of work and gives the delays between them.
 */
public interface IAnalyzer {
    void enable(boolean enable);

    int getUniqueId();

    void recordPoint(String point);

    long getAvgDelay(String point);
}
