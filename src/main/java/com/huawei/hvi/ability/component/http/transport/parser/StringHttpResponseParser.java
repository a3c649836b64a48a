/*
 * Reads an HTTP response stream fully into a string in the given charset, keeps that string as the
 * response body, and passes it to the subclass's parseObj to build the typed result. The body
 * accessors only reflect a response after doParse has run; before that getResponseBody returns
 * null, toString falls back to the default object text and getResponseBodySize returns 0.
 */
package com.huawei.hvi.ability.component.http.transport.parser;

import com.huawei.hvi.ability.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String响应解析器基类<br>
 */
public abstract class StringHttpResponseParser<T> extends HttpResponseParser<T> {
    private static final int DEF_BUFFER = 1024;

    private String responseBody;

    @Override
    protected T doParse(InputStream ins, String charsetName) throws IOException {
        // The body is stored before parseObj runs, so it is still available through
        // getResponseBody if parsing throws.
        responseBody = toString(ins, charsetName);
        return parseObj(responseBody);
    }

    @Override
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * 数据流转字符串
     *
     * @param ins 数据流
     * @param charsetName 字符集编码
     * @return 数据流转字符串
     */
    protected String toString(InputStream ins, String charsetName) throws IOException {
        String responseString = null;
        if (ins == null) {
            throw new IllegalArgumentException("HTTP response stream is null");
        }

        int len = 0;
        final byte[] bytes = new byte[DEF_BUFFER];
        ByteArrayOutputStream outs = null;
        try {
            outs = new ByteArrayOutputStream();
            // read returns -1 at end of stream, and only the first len bytes of each 1024-byte
            // chunk are valid, so only those are copied.
            while ((len = ins.read(bytes)) != -1) {
                outs.write(bytes, 0, len);
            }
            responseString = outs.toString(charsetName);
        } finally {
            // Both streams are closed even when reading or decoding throws, so this call consumes
            // and closes the caller's input stream.
            CloseUtils.close(ins);
            CloseUtils.close(outs);
        }
        return responseString;
    }

    @Override
    public String toString() {
        return responseBody == null ? super.toString() : responseBody;
    }

    @Override
    public long getResponseBodySize() {
        // Counts the characters of the decoded string, not the bytes received, so a multi-byte
        // character counts once.
        return responseBody == null ? 0 : responseBody.length();
    }

    /**
     * 解析对象
     *
     * @return  解析对象
     */
    protected abstract T parseObj(String response) throws IOException;
}
