package com.huawei.hvi.ability.util;

/**
 * Whether requests that ask for HTTP/2 go through the rest client; off until the app enables
 * it.
 */
public final class HttpProtocolConfig {
    private static final HttpProtocolConfig INSTANCE = new HttpProtocolConfig();

    private volatile boolean useHttpV2 = false;

    private HttpProtocolConfig() {
    }

    public static HttpProtocolConfig getInstance() {
        return INSTANCE;
    }

    public boolean isUseHttpV2() {
        return useHttpV2;
    }

    public void setUseHttpV2(boolean useHttpV2) {
        this.useHttpV2 = useHttpV2;
    }
}
