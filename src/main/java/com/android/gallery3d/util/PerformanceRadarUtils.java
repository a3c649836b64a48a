package com.android.gallery3d.util;

import android.os.SystemClock;

/**
 * Times user-visible waits (such as from the camera's shutter to the photo on screen) and logs
 * how long they took.
 */
public final class PerformanceRadarUtils {
    private static final String TAG = "PerformanceRadarUtils";

    private PerformanceRadarUtils() {
    }

    /**
     * A timed scene: start() marks its beginning, end() logs the time since (once).
     */
    public enum Reporter {
        CAMERA_SEE_TO_REVIEW;

        private long mStartTime = -1;

        public synchronized void start(String extra) {
            mStartTime = SystemClock.elapsedRealtime();
        }

        public synchronized void end(String extra) {
            if (mStartTime < 0) {
                return;
            }
            GalleryLog.info(TAG, name() + " took " + (SystemClock.elapsedRealtime() - mStartTime) + " ms"
                    + (extra == null ? "" : ", " + extra));
            mStartTime = -1;
        }
    }
}
