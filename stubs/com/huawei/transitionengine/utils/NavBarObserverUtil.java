/*
 * Stand-in for the device transition engine's NavBarObserverUtil (com.huawei.transitionengine):
 * watches the system setting that shows or hides the navigation bar, and remembers that it
 * changed.
 */

package com.huawei.transitionengine.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Tells whether the navigation bar was shown or hidden since the last reset.
 */
public class NavBarObserverUtil {
    private static final String NAVIGATION_BAR_MIN = "navigationbar_is_min";

    private final Activity mActivity;
    private boolean mIsStatusChange = false;
    private ContentObserver mObserver;

    public NavBarObserverUtil(Activity activity) {
        mActivity = activity;
    }

    public void initNavBarObserver() {
        if (mActivity == null || mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                mIsStatusChange = true;
            }
        };
        mActivity.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(NAVIGATION_BAR_MIN), false, mObserver);
    }

    public void unregisterBarObserver() {
        if (mActivity != null && mObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
        }
        mObserver = null;
    }

    public boolean getStatusChange() {
        return mIsStatusChange;
    }

    public void resetStatusChange() {
        mIsStatusChange = false;
    }
}
