/*
 * Decides whether an "aging" condition holds, in two separate ways. One reads a boolean preference
 * once and caches it in static fields. The other sums item counts over a list of groups until a
 * threshold is reached. The two overloads share no state.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.os.SystemClock;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.data.AbsGroupData;

import java.util.List;

public class AgeUtils {
    private static final int IMAGE_CNT_CHECK_LIMIT = 1000;
    public static final String PREF_AGING_KEY = "data.aging.key";
    private static final String TAG = LogTags.getAppTag("AgeUtils");
    private static boolean sIsAgingConditionSatisfied;
    private static boolean sIsAgingInitialized;

    /**
     * The first call reads the preference, which defaults to false, and caches it. Later calls
     * return the cached value without rereading, and nothing here resets the flag. Being
     * synchronized keeps concurrent first calls from each doing the read.
     */
    public static synchronized boolean isAgingConditionSatisfied(Context context) {
        if (!sIsAgingInitialized) {
            long startTime = SystemClock.uptimeMillis();
            TraceControllerUtils.beginSection("PREF_AGING_KEY");
            sIsAgingConditionSatisfied = SharePreferenceUtils.getBoolean(context, PREF_AGING_KEY, false);
            sIsAgingInitialized = true;
            TraceControllerUtils.endSection();
            long endTime = SystemClock.uptimeMillis();
            GalleryLog.debug(TAG, "PREF_AGING_KEY time:" + (endTime - startTime));
        }
        return sIsAgingConditionSatisfied;
    }

    /**
     * Adds group counts in order and returns true as soon as the running total reaches 1000. For
     * groups of 600 and 500 it returns true on the second group. A null list gives false, null
     * entries add nothing, and an empty list gives false.
     */
    public static boolean isAgingConditionSatisfied(List<AbsGroupData> groupDatas) {
        if (groupDatas == null) {
            return false;
        }
        // A long keeps the sum of many int counts from overflowing.
        long itemsCount = 0;
        for (AbsGroupData groupData : groupDatas) {
            if (groupData != null) {
                itemsCount += (long) groupData.getCount();
            }
            if (itemsCount >= IMAGE_CNT_CHECK_LIMIT) {
                return true;
            }
        }
        return false;
    }
}
