/*
 * Stand-in for the network kit's http client (com.huawei.hms.network.httpclient.HttpClient):
 * connection settings for requests made through HttpURLConnection.
 */

package com.huawei.hms.network.httpclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Timeouts and TLS settings.
 */
public final class HttpClient {
    private final int connectTimeout;

    private final int readTimeout;

    private final HostnameVerifier hostnameVerifier;

    private final SSLSocketFactory sslSocketFactory;

    private HttpClient(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        hostnameVerifier = builder.hostnameVerifier;
        sslSocketFactory = builder.sslSocketFactory;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Builds a client.
     */
    public static final class Builder {
        private int connectTimeout = 10000;

        private int readTimeout = 10000;

        private HostnameVerifier hostnameVerifier;

        private SSLSocketFactory sslSocketFactory;

        public Builder connectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
            return this;
        }

        public Builder readTimeout(int timeoutMs) {
            readTimeout = timeoutMs;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            hostnameVerifier = verifier;
            return this;
        }

        /**
         * In this stub the trust manager argument is dropped and only the socket factory is kept
         * for HTTPS connections, unlike the kit's client, which uses the trust manager for its
         * certificate checks.
         */
        public Builder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
            sslSocketFactory = factory;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
