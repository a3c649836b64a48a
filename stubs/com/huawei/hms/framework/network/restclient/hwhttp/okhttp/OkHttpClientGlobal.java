/*
 * Stand-in for the older network kit's connection pool setup
 * (com.huawei.hms.framework.network.restclient.hwhttp.okhttp.OkHttpClientGlobal). Calls here go
 * through HttpURLConnection, whose own pool is used; the sizes are kept for reference.
 */

package com.huawei.hms.framework.network.restclient.hwhttp.okhttp;

import java.util.concurrent.TimeUnit;

/**
 * Connection pool size and keep-alive.
 */
public final class OkHttpClientGlobal {
    private static volatile int maxIdleConnections;

    private static volatile long keepAliveMillis;

    private OkHttpClientGlobal() {
    }

    public static void init(int maxIdle, long keepAlive, TimeUnit unit) {
        maxIdleConnections = maxIdle;
        keepAliveMillis = unit.toMillis(keepAlive);
        System.setProperty("http.maxConnections", String.valueOf(maxIdle));
    }

    public static int getMaxIdleConnections() {
        return maxIdleConnections;
    }

    public static long getKeepAliveMillis() {
        return keepAliveMillis;
    }
}
