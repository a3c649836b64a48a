/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.interceptor.HttpRequestInterceptor): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.interceptor;

import com.huawei.hvi.ability.component.http.transport.HttpContext;
import com.huawei.hvi.ability.component.http.transport.HttpRequest;

import java.io.IOException;

/**
 * Changes a request before it is sent.
 */
public interface HttpRequestInterceptor {
    void intercept(HttpRequest request, HttpContext context) throws IOException;
}
