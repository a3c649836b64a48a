package com.huawei.hvi.ability.component.http.transport.parser;

import com.huawei.hvi.ability.component.http.transport.HttpContext;
import com.huawei.hvi.ability.component.http.transport.IHttpResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the response parsers: keeps the status code and headers, and turns the body stream into
 * a result through doParse.
 *
 * @param <T> the result
 */
public abstract class HttpResponseParser<T> implements IHttpResponseParser<T> {
    private int statusCode = -1;

    private Map<String, List<String>> headers = Collections.emptyMap();

    private HttpContext httpContext;

    @Override
    public T doParse(HttpContext context, InputStream ins, String charsetName) throws IOException {
        this.httpContext = context;
        return doParse(ins, charsetName);
    }

    @Override
    public void doHeader(int code, Map<String, List<String>> headerFields) {
        statusCode = code;
        headers = headerFields == null ? Collections.<String, List<String>>emptyMap() : headerFields;
    }

    protected abstract T doParse(InputStream ins, String charsetName) throws IOException;

    /**
     * The body as text, once parsed.
     */
    public abstract String getResponseBody();

    @Override
    public long getResponseBodySize() {
        return 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    protected HttpContext getHttpContext() {
        return httpContext;
    }
}
