/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): tells whether the
 * device offers the search service.
 */

package com.huawei.nb.searchmanager.client;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The search service is a system app of the device. It counts as present when its package is
 * installed; this machine has none unless one is installed (as a test does).
 */
public final class SearchClientUtils {
    /**
     * Package of the device's search service.
     */
    public static final String SEARCH_SERVICE_PACKAGE = "com.huawei.nb.searchmanager.service";

    private SearchClientUtils() {
    }

    public static boolean isSupportHwSearchService(Context context) {
        return getApiVersionCode(context) > 0;
    }

    /**
     * The service package's version code, or 0 when it is not installed.
     */
    public static int getApiVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            return (int) context.getPackageManager().getPackageInfo(SEARCH_SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
