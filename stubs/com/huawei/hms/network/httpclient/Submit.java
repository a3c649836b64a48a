/*
 * Stand-in for the network kit's call (com.huawei.hms.network.httpclient.Submit): runs the request
 * through HttpURLConnection when executed.
 */

package com.huawei.hms.network.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One request, sent when execute is called.
 *
 * @param <T> the response body
 */
public class Submit<T> {
    private final HttpClient client;

    private final String method;

    private final String url;

    private final Map<String, String> headers;

    private final String body;

    private RequestFinishedInfo finishedInfo = new RequestFinishedInfo("");

    public Submit(HttpClient client, String method, String url, Map<String, String> headers, String body) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Sends the request and reads the whole response.
     */
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (client != null) {
                connection.setConnectTimeout(client.getConnectTimeout());
                connection.setReadTimeout(client.getReadTimeout());
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection https = (HttpsURLConnection) connection;
                    if (client.getSslSocketFactory() != null) {
                        https.setSSLSocketFactory(client.getSslSocketFactory());
                    }
                    if (client.getHostnameVerifier() != null) {
                        https.setHostnameVerifier(client.getHostnameVerifier());
                    }
                }
            }
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // The protocol is fixed in this stub: it reports an empty protocol before execute and
            // "http/1.1" after any response, while the kit reports the protocol the request
            // actually used.
            finishedInfo = new RequestFinishedInfo("http/1.1");
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response<>(code, (T) new ResponseBody(readAll(in)));
        } finally {
            connection.disconnect();
        }
    }

    public RequestFinishedInfo getRequestFinishedInfo() {
        return finishedInfo;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
