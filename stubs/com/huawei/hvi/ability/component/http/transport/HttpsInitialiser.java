/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.HttpsInitialiser): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport;

import com.huawei.hvi.ability.component.http.transport.beans.HttpGlobalConfig;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sets up https for HttpsURLConnection once: the custom host name verifier, if one is set.
 */
public final class HttpsInitialiser {
    private static final HttpsInitialiser INSTANCE = new HttpsInitialiser();

    private boolean initialised = false;

    private HttpsInitialiser() {
    }

    public static HttpsInitialiser getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init() {
        if (!initialised) {
            if (HttpGlobalConfig.getInstance().getCusHostNameVerifier() != null) {
                HttpsURLConnection.setDefaultHostnameVerifier(HttpGlobalConfig.getInstance().getCusHostNameVerifier());
            }
            initialised = true;
        }
        return true;
    }
}
