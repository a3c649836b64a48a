/*
 * Stand-in for the video SDK's analytics reporter (com.huawei.wisevideo.util.hianalytics
 * .HiAnalyticsHelper). No analytics service is reachable here, so reporting stays off and events
 * only go to the log.
 */

package com.huawei.wisevideo.util.hianalytics;

import com.huawei.wisevideo.util.log.Logger;

import java.util.Map;

/**
 * Reports playback events when analytics are enabled.
 */
public final class HiAnalyticsHelper {
    private static final HiAnalyticsHelper INSTANCE = new HiAnalyticsHelper();

    private HiAnalyticsHelper() {
    }

    public static HiAnalyticsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Analytics are off: there is no service to report to.
     */
    public boolean isEnabled() {
        return false;
    }

    public void onEvent(String eventId, Map<String, String> values) {
        Logger.d("HiAnalyticsHelper", "event " + eventId + " " + values);
    }
}
