/*
 * Decides from the local wall-clock time whether a sync trigger should be delayed or skipped.
 * Times are encoded as hour * 100 + minute and matched against inclusive windows. Triggers 34 and
 * 35 get a random delay within the current half hour while a rush window is active. Trigger 10 is
 * skipped inside SKIP_SYNC_HOUR while the screen is off. Other triggers pass through with
 * DELAY_DEFAULT or false.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.phonestatus.PhoneState;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CloudSyncTriggerFilter {
    private static final long MILLISECOND = 1000;
    private static final int SECONDS_ONE_MINUTE = 60;
    private static final int MINUTES_HALF_HOUR = 30;
    private static final int SECOND_OF_NEXT_HALF_HOUR = SECONDS_ONE_MINUTE * MINUTES_HALF_HOUR;
    /**
     * Inclusive windows in hour * 100 + minute form. For example, {600, 610} covers 06:00 through
     * 06:10, and {0, 10} covers 00:00 through 00:10.
     */
    private static final int[][] RUSH_HOUR = { { 0, 10 },
            { 600, 610 },
            { 630, 640 },
            { 700, 710 },
            { 730, 740 },
            { 800, 810 },
            { 830, 840 },
            { 1000, 1010 } };
    /**
     * Used when isRushHour is called with isGeneralSync false.
     */
    private static final int[][] RUSH_CLASSIFY_HOUR = { { 1000, 1010 } };
    private static final HashSet<Integer> RUSH_HOUR_TOP_TRIGGER = new HashSet<Integer>();
    private static final HashSet<Integer> SKIP_SYNC_TRIGGER = new HashSet<Integer>();
    private static final int HOUR_MULTI_VALUE = 100;
    /**
     * The single window {0, 0} matches only the minute 00:00.
     */
    private static final int[][] SKIP_SYNC_HOUR = { { 0, 0 } };
    public static final long DELAY_DEFAULT = -1;
    static {
        RUSH_HOUR_TOP_TRIGGER.add(35);
        RUSH_HOUR_TOP_TRIGGER.add(34);

        SKIP_SYNC_TRIGGER.add(10);
    }

    private CloudSyncTriggerFilter() {
    }

    /**
     * if the trigger falls in rush hour, returns a random delay before the next half hour,
     * otherwise DELAY_DEFAULT
     */
    public static long getRushHourDelayTime(int triggerSource) {
        if (!RUSH_HOUR_TOP_TRIGGER.contains(triggerSource)) {
            // no need filter
            return DELAY_DEFAULT;
        }

        Calendar calendar = getCurrentCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (!isRushHour(true, getTimeValue(hour, minute))) {
            /* no need filter, not in rush hour */
            return DELAY_DEFAULT;
        }

        // Seconds left until the next half hour. Example: 06:05:20 gives 1800 - (5 * 60 + 20) =
        // 1480, so the delay is random in [0, 1480) seconds.
        int delaySeconds = SECOND_OF_NEXT_HALF_HOUR
                - (((minute % MINUTES_HALF_HOUR) * SECONDS_ONE_MINUTE) + second);
        if (delaySeconds < 0 || delaySeconds > SECOND_OF_NEXT_HALF_HOUR) {
            return DELAY_DEFAULT;
        }

        return getRandomTimeOfNextHalfHour(delaySeconds);
    }

    public static boolean isNeedSkipSync(int msg) {
        if (!SKIP_SYNC_TRIGGER.contains(msg)) {
            /* not right trigger source */
            return false;
        }
        Calendar calendar = getCurrentCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int nowTime = getTimeValue(hour, minute);
        boolean isSkipSyncTime = false;
        for (int i = 0; i < SKIP_SYNC_HOUR.length; i++) {
            // Bounds are inclusive on both ends, and any matching window is enough.
            if (nowTime >= SKIP_SYNC_HOUR[i][0] && nowTime <= SKIP_SYNC_HOUR[i][1]) {
                isSkipSyncTime = true;
            }
        }
        if (!isSkipSyncTime) {
            // not in skip sync time -- no need skip
            return false;
        }

        // Even inside the window, the sync is skipped only while the screen is off.
        return PhoneState.isScreenOff(GalleryUtils.getContext());
    }

    private static int getTimeValue(int hour, int minute) {
        // Example: 8:35 gives 835. Minutes stay below 60, so different times never map to the same
        // value.
        return HOUR_MULTI_VALUE * hour + minute;
    }

    private static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isRushHour() {
        Calendar calendar = getCurrentCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return isRushHour(true, getTimeValue(hour, minute));
    }

    public static boolean isRushHour(boolean isGeneralSync, int nowTime) {
        int[][] checkTime = null;
        if (isGeneralSync) {
            checkTime = RUSH_HOUR;
        } else {
            checkTime = RUSH_CLASSIFY_HOUR;
        }

        for (int i = 0; i < checkTime.length; i++) {
            // Both ends are inclusive, so 610 still falls inside {600, 610}.
            if (nowTime >= checkTime[i][0] && nowTime <= checkTime[i][1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * get a random delay below the given number of seconds
     *
     * @param maxRandomRange
     *            max random time in seconds
     * @return delay time in milliseconds
     */
    private static long getRandomTimeOfNextHalfHour(int maxRandomRange) {
        SecureRandom random = new SecureRandom();
        // nextInt returns [0, maxRandomRange), and the result is scaled to milliseconds;
        // maxRandomRange must be positive.
        int range = random.nextInt(maxRandomRange);
        return range * MILLISECOND;
    }
}
