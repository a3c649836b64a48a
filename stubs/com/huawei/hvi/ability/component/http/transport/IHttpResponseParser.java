/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.IHttpResponseParser): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Turns a response into a result.
 *
 * @param <T> the result
 */
public interface IHttpResponseParser<T> {
    T doParse(HttpContext context, InputStream ins, String charsetName) throws IOException;

    void doHeader(int code, Map<String, List<String>> headerFields);

    long getResponseBodySize();
}
