/*
 * Stand-in for the device framework's ContextEx (com.huawei.android.content), which binds a service
 * as a given user. An app may bind only as its own user, so the bind goes through the plain
 * Context.bindService.
 */

package com.huawei.android.content;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;

/**
 * Context calls of the device framework.
 */
public final class ContextEx {
    private ContextEx() {
    }

    public static boolean bindServiceAsUser(Context context, Intent service, ServiceConnection conn, int flags,
            UserHandle user) {
        return context.bindService(service, conn, flags);
    }
}
