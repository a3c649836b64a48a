/*
 * Stand-in for the network kit's response (com.huawei.hms.network.httpclient.Response).
 */

package com.huawei.hms.network.httpclient;

/**
 * Status code and body of a response.
 *
 * @param <T> the body
 */
public class Response<T> {
    private final int code;

    private final T body;

    public Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    /**
     * True for 2xx codes.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T getBody() {
        return body;
    }

    /**
     * Releases the response. The stand-in reads the whole body and disconnects in execute, so
     * nothing stays open.
     */
    public void close() {
    }
}
