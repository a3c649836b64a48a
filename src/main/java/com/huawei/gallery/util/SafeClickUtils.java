/*
 * Suppresses repeated taps within 500 ms of uptime using two independent trackers in static
 * fields: one keyed by an Intent's target class name or action, the other by a button id. Each
 * compares SystemClock.uptimeMillis with the last recorded time and returns true for a repeat.
 */
package com.huawei.gallery.util;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class SafeClickUtils {
    private static final String TAG = LogTags.getAppTag("SafeClickUtils");
    private static final int DEFAULT_BUTTON_ID = -1;
    private static long sLastClickTime = 0;
    private static int sLastButtonId = DEFAULT_BUTTON_ID;
    private static long sLastClickIntentTime = 0;
    private static String sActivityJumpTag;

    private SafeClickUtils() {
    }

    /**
     * Every call with a usable tag records its tag and time, even when it reports a repeat, so the
     * window slides: calls at 1000, 1300 and 1700 ms return false, true, true. A gap of exactly
     * 500 ms still counts as a repeat. Null intents, and intents with neither component nor
     * action, return false and record nothing.
     */
    public static boolean isFastDoubleClick(Intent intent) {
        if (intent == null) {
            GalleryLog.error(TAG, "intent is null");
            return false;
        }
        String tag;
        if (intent.getComponent() != null){
            tag = intent.getComponent().getClassName();
        }else{
            if(intent.getAction()!=null){
                tag = intent.getAction();
            }else{
                return false;
            }
        }
        boolean isDoubleClick = false;
        synchronized (SafeClickUtils.class) {
            if (!TextUtils.isEmpty(tag) && tag.equals(sActivityJumpTag)
                    && sLastClickIntentTime >= SystemClock.uptimeMillis() - 500) {
                GalleryLog.debug(TAG, "tag = " + tag + ", mActivityJumpTag = " + sActivityJumpTag);
                isDoubleClick = true;
            }
            sActivityJumpTag = tag;
            sLastClickIntentTime = SystemClock.uptimeMillis();
        }
        return isDoubleClick;
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_BUTTON_ID, 500);
    }

    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, 500);
    }

    /**
     * Only accepted clicks update the timestamp, so the window runs from the last accepted click:
     * the same id at 1000, 1300 and 1600 ms gives false, true, false. A different id, or no
     * earlier click (time 0), always passes.
     */
    public static boolean isFastDoubleClick(int buttonId, long delayTime) {
        long time = SystemClock.uptimeMillis();
        long since = time - sLastClickTime;
        long timeLast = sLastClickTime;
        if (sLastButtonId == buttonId && timeLast > 0 && since < delayTime) {
            GalleryLog.debug(TAG, "isFastDoubleClick");
            return true;
        }
        sLastClickTime = time;
        sLastButtonId = buttonId;
        return false;
    }

}
