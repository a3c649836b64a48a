/*
 * Opens a URL connection and, for https, may replace its host name check with a verifier from the
 * global HTTP configuration. The caller still has to configure, connect and later disconnect the
 * returned connection.
 */
package com.huawei.hvi.ability.util;

import com.huawei.hvi.ability.component.http.transport.HttpRequest;
import com.huawei.hvi.ability.component.http.transport.beans.HttpGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens https connections checked by the platform trust store and, when set, the custom host name
 * verifier.
 */
public final class HttpClientUtils {
    private HttpClientUtils() {
    }

    /**
     * The request argument is not read here. The connection is only opened and returned, not
     * connected.
     */
    public static HttpURLConnection openSafeConnection(URL url, HttpRequest request) throws IOException {
        // openConnection() chooses the subclass from the URL scheme, so https URLs yield an
        // HttpsURLConnection.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Plain http connections, and https when no custom verifier is configured, keep the
        // connection's default host name verifier.
        if (connection instanceof HttpsURLConnection && HttpGlobalConfig.getInstance().getCusHostNameVerifier() != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(HttpGlobalConfig.getInstance().getCusHostNameVerifier());
        }
        // The connection is not yet connected, so the caller can still set the method, timeouts
        // and headers.
        return connection;
    }
}
