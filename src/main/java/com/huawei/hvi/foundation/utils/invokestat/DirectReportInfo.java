package com.huawei.hvi.foundation.utils.invokestat;

/**
 * State of the direct reports after a rule triggered: which rule, when the first report went out
 * and how many followed.
 */
class DirectReportInfo {
    private InvokeStatConfig config;

    private long firstReportTime;

    private int reportedNumber;

    InvokeStatConfig getConfig() {
        return config;
    }

    void setConfig(InvokeStatConfig config) {
        this.config = config;
    }

    long getFirstReportTime() {
        return firstReportTime;
    }

    void setFirstReportTime(long firstReportTime) {
        this.firstReportTime = firstReportTime;
    }

    int getReportedNumber() {
        return reportedNumber;
    }

    void setReportedNumber(int reportedNumber) {
        this.reportedNumber = reportedNumber;
    }
}
