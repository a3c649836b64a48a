/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.constants.HttpMethod): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.constants;

/**
 * Request methods.
 */
public enum HttpMethod {
    GET, POST
}
