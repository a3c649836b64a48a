/*
 * A process-wide singleton that caches the measured height of a title view for each layout id.
 * getTitleHeight(view, id) measures the view the first time and stores the result, and later calls
 * return the stored value without measuring. getTitleHeight(id) only reads the cache and returns 0
 * before a measurement exists. reset drops every cached height on its first call, and afterwards
 * only when the screen density or font scale differs from the configuration it last saw.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.res.Configuration;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class TimeBucketTitle {
    private static final String TAG = LogTags.getAppTag("TimeBucketTitle");
    private static TimeBucketTitle sInstance;
    private SparseIntArray mTitleHeight = new SparseIntArray();
    /**
     * Kept apart from mTitleHeight so that a measured height of 0 still counts as cached rather
     * than triggering a new measurement.
     */
    private SparseBooleanArray mIsInit = new SparseBooleanArray();
    private int mLastDensity;
    private float mLastFontScale;
    private boolean mIsConfigurationInit = false;

    private TimeBucketTitle() {}

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls get
     * the same object.
     */
    public static synchronized TimeBucketTitle getInstance() {
        if (sInstance == null) {
            sInstance = new TimeBucketTitle();
        }
        return sInstance;
    }

    public int getTitleHeight(int layoutId) {
        return mTitleHeight.get(layoutId, 0);
    }

    public int getTitleHeight(View view, int layoutId) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return 0;
        }
        if (mIsInit.get(layoutId, false)) {
            GalleryLog.debug(TAG, "The layoutId:" + layoutId + " is set. titleHeight: " + mTitleHeight.get(layoutId, 0));
            return mTitleHeight.get(layoutId, 0);
        }
        // Both dimensions are UNSPECIFIED, so the stored height is the view's natural height and
        // does not depend on any parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int titleHeight = view.getMeasuredHeight();
        mTitleHeight.put(layoutId, titleHeight);
        mIsInit.put(layoutId, true);
        GalleryLog.debug(TAG, "getTitleHeight the layoutId:" + layoutId + " titleHeight:" + titleHeight);
        return titleHeight;
    }

    public void reset(Configuration configuration) {
        if (!isDisplayOrFontChanged(configuration)) {
            return;
        }
        mTitleHeight.clear();
        mIsInit.clear();
    }

    /**
     * Every branch records the given configuration, so each call compares with the previous one.
     * Example: density 480 with font scale 1.0, then 480 with 1.15, returns true; repeating 480
     * with 1.15 then returns false.
     */
    private boolean isDisplayOrFontChanged(Configuration configuration) {
        if (!mIsConfigurationInit) {
            GalleryLog.debug(TAG, "TimeBucketTitle first init.");
            updateLastInfo(configuration);
            return true;
        }
        boolean isSameDensity = mLastDensity == configuration.densityDpi;
        boolean isSameFontSize = Utils.equal(mLastFontScale, configuration.fontScale);
        if (isSameDensity && isSameFontSize) {
            GalleryLog.debug(TAG, "TimeBucketTitle display and fontScale not change.");
            updateLastInfo(configuration);
            return false;
        }
        GalleryLog.debug(TAG, "Title changed from [" + mLastDensity + ", " + mLastFontScale + "] to [" +
            configuration.densityDpi + ", " + configuration.fontScale + "]");
        updateLastInfo(configuration);
        return true;
    }

    private void updateLastInfo(Configuration configuration) {
        mLastDensity = configuration.densityDpi;
        mLastFontScale = configuration.fontScale;
        mIsConfigurationInit = true;
    }
}
