/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.beans.HttpGlobalConfig): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.beans;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

/**
 * Settings shared by all requests: a custom host name verifier and dynamic values.
 */
public final class HttpGlobalConfig {
    private static final HttpGlobalConfig INSTANCE = new HttpGlobalConfig();

    private volatile HostnameVerifier cusHostNameVerifier;

    private volatile Map<String, String> dynamicConfig = new HashMap<>();

    private HttpGlobalConfig() {
    }

    public static HttpGlobalConfig getInstance() {
        return INSTANCE;
    }

    public HostnameVerifier getCusHostNameVerifier() {
        return cusHostNameVerifier;
    }

    public void setCusHostNameVerifier(HostnameVerifier verifier) {
        this.cusHostNameVerifier = verifier;
    }

    public Map<String, String> getDynamicConfig() {
        return dynamicConfig;
    }

    public void setDynamicConfig(Map<String, String> config) {
        this.dynamicConfig = config == null ? new HashMap<String, String>() : config;
    }
}
