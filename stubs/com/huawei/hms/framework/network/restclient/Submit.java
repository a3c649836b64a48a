/*
 * Stand-in for the older network kit's call (com.huawei.hms.framework.network.restclient.Submit):
 * runs the request through HttpURLConnection when executed.
 */

package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo;
import com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request, sent when execute is called.
 *
 * @param <T> the response body
 */
public class Submit<T> {
    private final String method;

    private final Map<String, String> headers;

    private final String body;

    private final int timeoutMs;

    private final Request request;

    public Submit(String method, String url, Map<String, String> headers, String body, int timeoutMs) {
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.timeoutMs = timeoutMs;
        this.request = new Request(url);
    }

    public Request request() {
        return request;
    }

    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (timeoutMs > 0) {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
            }
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // In this stub the address is found by resolving the host name again after the call,
            // so it may differ from the address the connection used, and the protocol is always
            // "1.1"; the network kit reports the address and protocol of the connection it
            // actually made.
            request.finish(new RequestFinishedInfo(InetAddress.getByName(url.getHost()).getHostAddress(), "1.1"));
            Map<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            boolean success = code >= 200 && code < 300;
            byte[] content = readAll(success ? connection.getInputStream() : connection.getErrorStream());
            return new Response<>(code, responseHeaders, success ? (T) new ResponseBody(content) : null,
                success ? new byte[0] : content);
        } finally {
            connection.disconnect();
        }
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
