/*
 * Static facade that fetches a shared cd instance once from ab.ab().bc() and forwards events to
 * it; onEvent drops the event while no instance is available.
 */
package com.huawei.hianalytics.hms;

import android.content.Context;

import com.huawei.hianalytics.ab.fg.cd;

public abstract class HiAnalytics {
    private static cd defaultInstance = null;

    private static synchronized cd getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = ab.ab().bc();
        }
        return defaultInstance;
    }

    public static boolean getInitFlag() {
        return ab.ab().cd();
    }

    @Deprecated
    public static void onEvent(Context context, String key, String value) {
        if (HiAnalytics.getDefaultInstance() != null) {
            defaultInstance.ab(context, key, value);
        }
    }
}
