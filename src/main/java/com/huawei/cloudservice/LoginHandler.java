/*
 * A callback contract: onError receives an ErrorStatus, and onLogin receives an account array and
 * an int index.
 */
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface LoginHandler {
    void onError(ErrorStatus errorStatus);

    void onLogin(CloudAccount[] accounts, int index);
}
