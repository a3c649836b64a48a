/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.beans.HttpParameter): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.beans;

/**
 * A parameter that may be sent without URL encoding.
 */
public class HttpParameter extends NameValuePair {
    private final boolean encoding;

    public HttpParameter(String name, String value, boolean encoding) {
        super(name, value);
        this.encoding = encoding;
    }

    public boolean isEncoding() {
        return encoding;
    }
}
