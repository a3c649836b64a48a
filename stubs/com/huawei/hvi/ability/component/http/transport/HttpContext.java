/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.HttpContext): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one request: named attributes, its trace id, and whether it was aborted.
 */
public class HttpContext {
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private final String xTraceId = UUID.randomUUID().toString();

    private volatile boolean aborted = false;

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public String getxTraceId() {
        return xTraceId;
    }

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }

    /**
     * Throws once the request was aborted.
     */
    public void abortCheckup() throws IOException {
        if (aborted) {
            throw new InterruptedIOException("request aborted");
        }
    }
}
