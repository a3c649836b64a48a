/*
 * Stand-in for the hvi foundation SDK's resource helpers (com.huawei.hvi.foundation.utils.ResUtils).
 */

package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up resources of the app by name.
 */
public final class ResUtils {
    private ResUtils() {
    }

    /**
     * 0 when there is no context or no such resource.
     */
    public static int getIdentifier(String name, String type, String packageName) {
        Context context = AppContext.getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * An empty array when the id names no integer array.
     */
    public static int[] getIntegerArray(int id) {
        Context context = AppContext.getContext();
        if (context == null || id == 0) {
            return new int[0];
        }
        try {
            return context.getResources().getIntArray(id);
        } catch (Resources.NotFoundException e) {
            return new int[0];
        }
    }
}
