/*
 * Stand-in for the HiAI vision client's CheckProviderUtils (com.huawei.hiai.vision.common, the
 * maker's SDK): whether a content provider is installed on the device.
 */

package com.huawei.hiai.vision.common;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

/**
 * Looks up content providers.
 */
public final class CheckProviderUtils {
    private CheckProviderUtils() {
    }

    /**
     * Whether a provider serves the authority of the uri.
     */
    public static boolean checkProvider(Uri uri, Context context) {
        if (uri == null || context == null || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return info != null;
    }
}
