/*
 * Decides, per SharedPreferences key, whether a recurring event should fire now. The next trigger
 * time is stored in epoch milliseconds. The first call for a key only schedules a random time
 * within the given window and returns false. Later calls return true once the current time has
 * passed the stored time. updateTriggerTime pushes the time a full window ahead.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.Context;

import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.security.SecureRandom;

public class RandomEventUtils {

    /**
     * 7 × 24 × 60 × 60 = 604800 seconds.
     */
    public static final int SECOND_OF_ONE_WEEK = 7 * 24 * 60 * 60;
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("RandomEventUtils"));
    private static final long INVALID_VALUE = -1;

    private static final long MILLISECOND = 1000;

    private RandomEventUtils() {
    }

    public static boolean isTriggerRandomEvent(Context context, String key, int timeSeconds) {
        return isTriggerRandomEvent(context, key, timeSeconds, true);
    }

    /**
     * With isRandom true, firing moves the next trigger to now plus timeSeconds. For example,
     * stored 1000, now 2000 and 60 seconds give 62000. With isRandom false, the stored time is
     * written back unchanged, so every later call also returns true until updateTriggerTime moves
     * it.
     */
    public static boolean isTriggerRandomEvent(Context context, String key, int timeSeconds, boolean isRandom) {
        long randomTime = SharePreferenceUtils.getLong(context, key, INVALID_VALUE);
        long current = System.currentTimeMillis();
        LOG.i(key + " current: " + current + ", randomTime: " + randomTime);
        if (randomTime == INVALID_VALUE) {
            SharePreferenceUtils.putLong(context, key, getRandomTimeOfNextRange(current, timeSeconds));
            return false;
        }
        if (current > randomTime) {
            // Multiplying by the long MILLISECOND promotes the product to long, so large second
            // counts do not overflow int.
            long nextTrigger = isRandom ? current + timeSeconds * MILLISECOND : randomTime;
            SharePreferenceUtils.putLong(context, key, nextTrigger);
            return true;
        }
        return false;
    }


    /**
     * Sets the next trigger to exactly timeSeconds from now, with no random part, whatever value
     * was stored before.
     */
    public static void updateTriggerTime(Context context, String key, int timeSeconds) {
        long nextTrigger = System.currentTimeMillis() + timeSeconds * MILLISECOND;
        SharePreferenceUtils.putLong(context, key, nextTrigger);
    }

    /**
     * get the random time of next time range
     *
     * @param now current time, millisecond
     * @param range time range, second
     * @return random time within the next time range, millisecond
     */
    private static long getRandomTimeOfNextRange(long now, int range) {
        // SecureRandom.nextInt(range) gives 0 to range−1 seconds and throws
        // IllegalArgumentException if range is not positive. A one-week window therefore schedules
        // the first trigger somewhere within the next seven days.
        return now + new SecureRandom().nextInt(range) * MILLISECOND;
    }
}
