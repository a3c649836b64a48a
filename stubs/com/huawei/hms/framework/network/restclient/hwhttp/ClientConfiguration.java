/*
 * Stand-in for the older network kit's per-call settings
 * (com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration).
 */

package com.huawei.hms.framework.network.restclient.hwhttp;

/**
 * A call timeout and how often a failed connection is retried.
 */
public final class ClientConfiguration {
    private final int callTimeout;

    private final int retryTimeOnConnectionFailure;

    private ClientConfiguration(Builder builder) {
        callTimeout = builder.callTimeout;
        retryTimeOnConnectionFailure = builder.retryTimeOnConnectionFailure;
    }

    /**
     * 0 means the default timeout.
     */
    public int getCallTimeout() {
        return callTimeout;
    }

    public int getRetryTimeOnConnectionFailure() {
        return retryTimeOnConnectionFailure;
    }

    /**
     * Builds settings.
     */
    public static final class Builder {
        private int callTimeout = 0;

        private int retryTimeOnConnectionFailure = 1;

        public Builder callTimeout(int timeoutMs) {
            callTimeout = timeoutMs;
            return this;
        }

        public Builder retryTimeOnConnectionFailure(int times) {
            retryTimeOnConnectionFailure = times;
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(this);
        }
    }
}
