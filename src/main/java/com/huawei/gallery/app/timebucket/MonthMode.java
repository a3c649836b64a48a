package com.huawei.gallery.app.timebucket;

/**
 * Message codes that drive the switches between the day, month and year views of the timeline.
 * ModeSwitch posts them to TimeBucketFragment's main handler when a pinch or the seek bar ends in
 * another mode; INIT_YEAR_MODE is also posted after the first non-empty load.
 */
public final class MonthMode {
    /**
     * Back to the day view (the "normal" mode).
     */
    public static final int SWITCH_TO_NORMAL = 2;

    public static final int SWITCH_TO_MONTH = 3;

    public static final int SWITCH_TO_YEAR = 4;

    /**
     * Prepares the month and year views before they are first needed.
     */
    public static final int INIT_YEAR_MODE = 5;

    private MonthMode() {
    }
}
