package com.huawei.gallery.util;

import android.app.Activity;
import android.app.KeyguardManager;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * The lock screen as the photo browser of the secure camera album sees it.
 */
public final class KeyguardUtil {
    private static final String PROP_MG_COPYRIGHT = "ro.config.support_mg_copyright";

    private KeyguardUtil() {
    }

    /**
     * Asks the system to dismiss the lock screen (the user unlocks) so the activity can go on.
     */
    public static void sendDismissKeyguardRequest(Activity activity) {
        if (activity == null) {
            return;
        }
        KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
        if (keyguardManager != null) {
            keyguardManager.requestDismissKeyguard(activity, null);
        }
    }

    /**
     * Whether the lock screen pictures carry the magazine copyright notice on this device.
     */
    public static boolean isSupportMgCopyright() {
        return SystemPropertiesEx.getBoolean(PROP_MG_COPYRIGHT, false);
    }
}
