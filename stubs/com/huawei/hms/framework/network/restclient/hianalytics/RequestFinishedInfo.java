/*
 * Stand-in for the older network kit's request metrics
 * (com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo).
 */

package com.huawei.hms.framework.network.restclient.hianalytics;

/**
 * Facts about a finished request.
 */
public class RequestFinishedInfo {
    private final Metrics metrics;

    public RequestFinishedInfo(String successIp, String protocol) {
        metrics = new Metrics(successIp, protocol);
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /**
     * The address connected to and the protocol used.
     */
    public static class Metrics {
        private final String successIp;

        private final String protocol;

        Metrics(String successIp, String protocol) {
            this.successIp = successIp;
            this.protocol = protocol;
        }

        public String getSuccessIp() {
            return successIp;
        }

        public String getProtocol() {
            return protocol;
        }
    }
}
