package com.huawei.gallery.util;

import android.app.Activity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the navigation bar shows and how high it is, for one activity, and tells its
 * listeners when that changes. update() is called when the activity resumes or its layout changes.
 */
public class NavigationBarHandler {
    private static final String TAG = LogTags.getAppTag("NavigationBarHandler");

    /**
     * Told of the navigation bar's new state.
     */
    public interface Listener {
        void onNavigationBarChanged(boolean show, int height);
    }

    private final WeakReference<Activity> mActivity;
    private final List<Listener> mListeners = new ArrayList<>();
    private boolean mIsShow;
    private int mHeight;

    NavigationBarHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
        mIsShow = LayoutHelper.isNavigationBarShow();
        mHeight = LayoutHelper.getNavigationBarHeight();
    }

    boolean isFor(Activity activity) {
        return mActivity.get() == activity;
    }

    /**
     * Adds a listener once and tells it the current state.
     */
    public synchronized void addListener(Listener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        listener.onNavigationBarChanged(mIsShow, mHeight);
    }

    /**
     * Reads the navigation bar again and tells the listeners if it changed.
     */
    public void update() {
        boolean isShow = LayoutHelper.isNavigationBarShow();
        int height = LayoutHelper.getNavigationBarHeight();
        List<Listener> listeners;
        synchronized (this) {
            if (isShow == mIsShow && height == mHeight) {
                return;
            }
            mIsShow = isShow;
            mHeight = height;
            listeners = new ArrayList<>(mListeners);
        }
        GalleryLog.debug(TAG, "navigation bar show: " + isShow + ", height: " + height);
        for (Listener listener : listeners) {
            listener.onNavigationBarChanged(isShow, height);
        }
    }
}
