/*
 * Stand-in for the network kit's response body (com.huawei.hms.network.httpclient.ResponseBody).
 */

package com.huawei.hms.network.httpclient;

/**
 * The bytes of a response.
 */
public class ResponseBody {
    private final byte[] content;

    public ResponseBody(byte[] content) {
        this.content = content;
    }

    public byte[] bytes() {
        return content;
    }
}
