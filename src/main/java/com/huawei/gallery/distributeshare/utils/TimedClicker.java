package com.huawei.gallery.distributeshare.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.util.GalleryLog;

/**
 * Utils for timed click
 */
public final class TimedClicker {

    // will keep click state for 500ms
    private static final int KEEP_TIME = 500;

    private Handler mHandler;
    private String mTag;
    private long mClickTime;

    /**
     * timed click constructor
     *
     * @param tag log tag header
     */
    public TimedClicker(String tag) {
        mTag = tag + "TimedClick";
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * perform a click
     *
     * @param reason log message reason
     */
    public void performClick(String reason) {
        GalleryLog.debug(mTag, "perform click " + (reason == null ? "" : "for " + reason));
        mClickTime = System.currentTimeMillis();
        mHandler.removeCallbacksAndMessages(null);
        // The reset is posted to the main looper, so it runs on the main thread.
        mHandler.postDelayed(() -> {
            mClickTime = 0;
        }, KEEP_TIME);
    }

    /**
     * perform a click
     */
    public void performClick() {
        performClick(null);
    }

    /**
     * check is there has click performed recently
     *
     * @return is there has click performed recently
     */
    public boolean isClicking() {
        // After the reset, mClickTime is 0, so the difference is the full epoch time and this
        // returns false. A click at t counts until t+499.
        return System.currentTimeMillis() - mClickTime < KEEP_TIME;
    }

}
