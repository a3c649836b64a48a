/*
 * Stand-in for the network kit's request metrics (com.huawei.hms.network.httpclient
 * .RequestFinishedInfo).
 */

package com.huawei.hms.network.httpclient;

/**
 * Facts about a finished request.
 */
public class RequestFinishedInfo {
    private final Metrics metrics;

    public RequestFinishedInfo(String protocol) {
        metrics = new Metrics(protocol);
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /**
     * The protocol used, such as "http/1.1".
     */
    public static class Metrics {
        private final String protocol;

        Metrics(String protocol) {
            this.protocol = protocol;
        }

        public String getProtocol() {
            return protocol;
        }
    }
}
