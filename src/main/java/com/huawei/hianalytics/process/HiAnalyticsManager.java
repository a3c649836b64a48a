/*
 * Static lookups keyed by tag that forward to a.b(): one reports the init flag for a tag, the
 * other returns its HiAnalyticsInstance.
 */
package com.huawei.hianalytics.process;

public abstract class HiAnalyticsManager {
    public static boolean getInitFlag(String tag) {
        return a.b().b(tag);
    }

    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return a.b().a(tag);
    }
}
