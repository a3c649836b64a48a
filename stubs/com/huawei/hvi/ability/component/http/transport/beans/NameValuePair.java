/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.beans.NameValuePair): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.beans;

/**
 * A name and its value, as a header or parameter.
 */
public class NameValuePair {
    private final String name;

    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
