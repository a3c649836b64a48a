/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.interceptor.HttpResponseInterceptor): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.interceptor;

import com.huawei.hvi.ability.component.http.transport.HttpContext;
import com.huawei.hvi.ability.component.http.transport.IHttpResponseParser;

import java.io.IOException;

/**
 * Looks at a parsed response.
 */
public interface HttpResponseInterceptor {
    void intercept(IHttpResponseParser<?> parser, HttpContext context) throws IOException;
}
