package com.huawei.hvi.ability.component.httpv2;

import com.huawei.hms.framework.network.restclient.RestClient;
import com.huawei.hvi.ability.component.http.transport.HttpRequest;

/**
 * Builds the rest client for a request's settings: its connect timeout becomes the default call
 * timeout.
 */
public class ClientManager {
    private final HttpRequest.Config config;

    public ClientManager(HttpRequest.Config config) {
        this.config = config;
    }

    public RestClient getRestClient() {
        return new RestClient.Builder().timeout(config.getConnectTimeout()).build();
    }
}
