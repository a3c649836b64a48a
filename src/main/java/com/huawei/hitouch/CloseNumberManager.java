/*
 * Tracks how often a recognition bubble appears and is closed, and when a dialog was last shown.
 * Two close counters run side by side. A per-browsing one gates isBubbleCloseCountWhenBrowsingMax
 * and is reset by clearBubbleCloseCountWhenBrowsing. A running total is reported by clearCount
 * together with the appear count before both are zeroed. The dialog time is kept in shared
 * preferences, while the counters are static in-memory fields that start at zero in each process.
 */
package com.huawei.hitouch;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;

public class CloseNumberManager {
    private static final String TAG = LogTags.getHiTouchTag(CloseNumberManager.class.getSimpleName());
    private static final int MAX_CLOSE_NUM = 5;
    /**
     * 1,209,600,000 ms, that is 14 days, compared against currentTimeMillis differences.
     */
    private static final long MAX_SHOW_DIALOG_INTERVAL = 1209600000;
    private static final String SP_SHOW_DIALOG_TIME = "show_dialog_time";
    private static int sBubbleCloseCountWhenBrowsing = 0;
    private static int sBubbleCloseCount = 0;
    private static int sBubbleAppearCount = 0;

    private CloseNumberManager() {
    }

    public static void plusBubbleCloseCountWhenBrowsing() {
        GalleryLog.debug(TAG, "plusBubbleCloseCountWhenBrowsing");
        ++sBubbleCloseCountWhenBrowsing;
        ++sBubbleCloseCount;
    }

    public static void clearBubbleCloseCountWhenBrowsing() {
        GalleryLog.debug(TAG, "clearBubbleCloseCountWhenBrowsing");
        sBubbleCloseCountWhenBrowsing = 0;
    }

    /**
     * Turns true on the fifth plusBubbleCloseCountWhenBrowsing call since the last clear; e.g. a
     * count of 4 gives false and 5 gives true.
     */
    public static boolean isBubbleCloseCountWhenBrowsingMax() {
        GalleryLog.debug(TAG, "isBubbleCloseCountWhenBrowsingMax count is:" + sBubbleCloseCountWhenBrowsing);
        return sBubbleCloseCountWhenBrowsing >= MAX_CLOSE_NUM;
    }

    public static boolean isDialogShowMoreThanTwoWeeks() {
        // With no stored time the default 0 makes the elapsed time span the whole epoch, so a
        // dialog never recorded counts as overdue.
        long lastTime = SharePreferenceUtils.getLong(null, SP_SHOW_DIALOG_TIME, 0L);
        GalleryLog.debug(TAG, "isDialogShowMoreThanTwoWeeks lastTime: " + lastTime);
        return System.currentTimeMillis() - lastTime >= MAX_SHOW_DIALOG_INTERVAL;
    }

    public static void updateDialogShowTime() {
        GalleryLog.debug(TAG, "updateDialogShowTime");
        SharePreferenceUtils.putLong(null, SP_SHOW_DIALOG_TIME, System.currentTimeMillis());
    }

    public static void clearCount() {
        GalleryLog.debug(TAG, "clearCount");
        JsonObject object = new JsonObject();
        object.addProperty("bubbleappear", getBubbleAppearCount());
        object.addProperty("bubbleclose", getBubbleCloseCount());
        // Reports JSON such as {"bubbleappear":3,"bubbleclose":1} under code 5000; the getters are
        // read before the reset below, and the browsing counter is left unchanged.
        ReportToBigDataUtils.report(5000, object.toString());
        sBubbleAppearCount = 0;
        sBubbleCloseCount = 0;
    }

    public static void plusAppearCount() {
        ++sBubbleAppearCount;
    }

    public static int getBubbleAppearCount() {
        return sBubbleAppearCount;
    }

    public static int getBubbleCloseCount() {
        return sBubbleCloseCount;
    }
}
