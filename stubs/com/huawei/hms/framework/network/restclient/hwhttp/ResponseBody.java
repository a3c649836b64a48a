/*
 * Stand-in for the older network kit's response body
 * (com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody).
 */

package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The bytes of a response, read as a stream.
 */
public class ResponseBody {
    private final byte[] content;

    public ResponseBody(byte[] content) {
        this.content = content;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }
}
