package com.android.gallery3d.util;

import android.app.Activity;

/**
 * Holds the gallery activity that is currently resumed.
 */
public class ResumedActivity {

    private static ResumedActivity sInstance;

    /**
     * Null until setActivity is first called; the same reference is kept until it is replaced.
     */
    private Activity mResumedActivity;

    /**
     * Singleton pattern.
     *
     * @return ResumedActivity instance
     */
    public static synchronized ResumedActivity getInstance() {
        // The synchronized accessor ensures concurrent first calls still create only one instance.
        if (sInstance == null) {
            sInstance = new ResumedActivity();
        }
        return sInstance;
    }

    /**
     * Set current activity which is resumed.
     *
     * @param activity
     *            an Activity instance
     */
    public void setActivity(Activity activity) {
        mResumedActivity = activity;
    }

    /**
     * Get current activity which is resumed.
     *
     * @return an Activity instance
     */
    public Activity getActivity() {
        return mResumedActivity;
    }
}
