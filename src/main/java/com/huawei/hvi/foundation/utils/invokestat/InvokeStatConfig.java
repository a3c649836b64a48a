package com.huawei.hvi.foundation.utils.invokestat;

/**
 * A call-frequency rule: more than countLimit calls within countDuring ms triggers a report; then
 * up to directReportCount calls within directReportDuring ms are reported directly. Reports are
 * cut to maxStackTraceLength characters.
 */
public class InvokeStatConfig {
    private final long countDuring;

    private final int countLimit;

    private final long directReportDuring;

    private final int directReportCount;

    private final int maxStackTraceLength;

    public InvokeStatConfig(long countDuring, int countLimit, long directReportDuring, int directReportCount,
        int maxStackTraceLength) {
        this.countDuring = countDuring;
        this.countLimit = countLimit;
        this.directReportDuring = directReportDuring;
        this.directReportCount = directReportCount;
        this.maxStackTraceLength = maxStackTraceLength;
    }

    public long getCountDuring() {
        return countDuring;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public long getDirectReportDuring() {
        return directReportDuring;
    }

    public int getDirectReportCount() {
        return directReportCount;
    }

    public int getMaxStackTraceLength() {
        return maxStackTraceLength;
    }

    @Override
    public String toString() {
        return "countDuring:" + countDuring + ",countLimit:" + countLimit;
    }
}
