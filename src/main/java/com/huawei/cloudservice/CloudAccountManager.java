/*
 * A static entry point that passes the context, type string, option bundle and LoginHandler
 * unchanged to e.a, with no checks here.
 */
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.api.common.e;

public class CloudAccountManager {
    public static void getAccountsByType(Context context, String str, Bundle bundle, LoginHandler loginHandler) {
        e.a(context, str, bundle, loginHandler);
    }
}
