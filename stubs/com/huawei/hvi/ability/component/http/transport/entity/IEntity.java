/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.entity.IEntity): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body.
 */
public interface IEntity {
    long getContentLength();

    void writeTo(OutputStream out) throws IOException;
}
