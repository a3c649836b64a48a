package com.huawei.hvi.ability.component.http.accessor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens https connections for requests that bring their own certificates, which the platform's
 * trust store then checks.
 */
final class HttpUtils {
    private HttpUtils() {
    }

    static HttpURLConnection getHttpsURLConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IOException("not an https url: " + url);
        }
        return connection;
    }
}
