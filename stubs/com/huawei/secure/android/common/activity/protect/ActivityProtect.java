/*
 * Stand-in for the secure SDK's activity crash protection (com.huawei.secure.android.common
 * .activity.protect.ActivityProtect). The protection hooks the platform's activity thread, which
 * is not rebuilt here; the handler is only kept.
 */

package com.huawei.secure.android.common.activity.protect;

import android.content.Context;

/**
 * Registers the handler of activity crashes.
 */
public final class ActivityProtect {
    private static volatile ExceptionHandler handler;

    private ActivityProtect() {
    }

    public static void init(Context context, ExceptionHandler exceptionHandler) {
        handler = exceptionHandler;
    }

    public static ExceptionHandler getHandler() {
        return handler;
    }
}
