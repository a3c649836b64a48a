package com.huawei.util;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Sends broadcasts without letting a failure of the system (e.g. a too large intent, or a
 * stopped system service) end the caller.
 */
public final class BroadcastUtils {
    private static final String TAG = LogTags.getAppTag("BroadcastUtils");

    private BroadcastUtils() {
    }

    /**
     * Sends the intent to receivers holding the permission (any receiver when it is null).
     */
    public static boolean sendBroadcastSafely(Context context, Intent intent, String receiverPermission) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.sendBroadcast(intent, receiverPermission);
            return true;
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "sendBroadcast " + intent.getAction() + " failed: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
