package com.android.gallery3d.data.keyguard;

import android.content.Context;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Switches the magazine lock screen on once the user agreed to its policy.
 */
public final class KeyguardSet {
    private static final String TAG = LogTags.getAppTag("KeyguardSet");
    private static final String METHOD_OPEN_SWITCH = "open_switch";
    private static final String KEY_RESULT = "result";

    private KeyguardSet() {
    }

    /**
     * Asks the lock screen's provider to turn the magazine lock screen on; whether it did.
     */
    public static boolean setKeyguardSwitchOpen(Context context) {
        if (context == null) {
            return false;
        }
        try {
            Bundle result = context.getContentResolver().call(Keyguard.URI, METHOD_OPEN_SWITCH, null, null);
            return result != null && result.getBoolean(KEY_RESULT, false);
        } catch (IllegalArgumentException | SecurityException | UnsupportedOperationException e) {
            GalleryLog.warning(TAG, "cannot open the lock screen switch: " + e.getMessage());
            return false;
        }
    }
}
