/*
 * Stand-in for the older network kit's response (com.huawei.hms.framework.network.restclient
 * .Response).
 */

package com.huawei.hms.framework.network.restclient;

import java.util.Map;

/**
 * Status code, headers and body (or error body) of a response.
 *
 * @param <T> the body
 */
public class Response<T> {
    private final int code;

    private final Map<String, String> headers;

    private final T body;

    private final byte[] errorBody;

    public Response(int code, Map<String, String> headers, T body, byte[] errorBody) {
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }

    public byte[] getErrorBody() {
        return errorBody;
    }
}
