package com.huawei.hvi.ability.component.init;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

/**
 * Http settings handed to HVIAbilitySDK.initHttpConfig: a custom host name verifier and dynamic
 * values such as server addresses.
 */
public final class HttpConfig {
    private HostnameVerifier cusHostNameVerifier;

    private Map<String, String> dynamicConfig = new HashMap<>();

    public HostnameVerifier getCusHostNameVerifier() {
        return cusHostNameVerifier;
    }

    public HttpConfig setCusHostNameVerifier(HostnameVerifier verifier) {
        this.cusHostNameVerifier = verifier;
        return this;
    }

    public Map<String, String> getDynamicConfig() {
        return dynamicConfig;
    }

    public HttpConfig setDynamicConfig(Map<String, String> dynamicConfig) {
        this.dynamicConfig = dynamicConfig;
        return this;
    }
}
