/*
 * Stand-in for the account kit's request handler (com.huawei.cloudservice, a sign-in service of the
 * maker, not rebuilt): the account requests of the stand-in only ever fail.
 */

package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * Hears how an account request ended.
 */
public interface CloudRequestHandler {
    void onError(ErrorStatus errorStatus);
}
