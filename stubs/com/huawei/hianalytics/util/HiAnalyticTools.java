/*
 * Stand-in for the analytics SDK's HiAnalyticTools (com.huawei.hianalytics.util); the analytics
 * service is not part of this build, so switching its log on does nothing.
 */

package com.huawei.hianalytics.util;

import android.content.Context;

/**
 * Switches of the analytics SDK.
 */
public class HiAnalyticTools {
    public static void enableLog(Context context) {
        // No analytics SDK to log.
    }
}
