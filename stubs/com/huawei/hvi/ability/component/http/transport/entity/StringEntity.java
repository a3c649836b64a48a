/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.entity.StringEntity): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text body in a charset.
 */
public class StringEntity implements IEntity {
    private final String text;

    private final byte[] content;

    public StringEntity(String text, String charsetName) throws UnsupportedEncodingException {
        this.text = text;
        this.content = text.getBytes(charsetName);
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
        out.flush();
    }

    @Override
    public String toString() {
        return text;
    }
}
