/*
 * Month-mode adapter that turns pinch scale into view scale, gives the month data-loader cache
 * size and a window slide of 256, and can only be built through its Builder, which sets MONTH
 * mode.
 */
package com.huawei.gallery.app.timebucket.normal;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.LogTags;

/*
 * Month timebucket adapter
 */
public class TimeBucketMonthAdapter extends TimeBucketMultiAdapter {
    private static final int ACTIVE_MONTH_WINDOW_SLIDE = 256;
    private static final String TAG = LogTags.getAppTag(TimeBucketMonthAdapter.class.getSimpleName());

    /**
     * In the first 200 ms after mBeginTime the result rises linearly to 0.3 and mLastScale is
     * recorded; 100 ms gives 0.15. After that, with mScaleBegin above 1, the offset scale is
     * clamped to 1 to 2.5 and mapped to 0 to 1, so 1.75 gives 0.5. Otherwise a converted value of
     * 0.5 maps to 1 and 1 maps to 0.
     */
    @Override
    public float getViewScale(float scale) {
        float threshold = 200.0f;
        float delta = System.currentTimeMillis() - mBeginTime;
        float minScale = 0.3f;
        if (delta <= threshold) {
            mLastScale = scale;
            return delta / threshold * minScale;
        }

        if (mScaleBegin > 1f) {
            return (Utils.clamp(scale - (mLastScale - 1.45f), 1f, 2.5f) - 1)
                    * (1f / (2.5f - 1f));
        }

        return 1 - (convertScale(scale - (mLastScale - 0.85f)) - 0.5f)
                / 0.5f;
    }

    @Override
    public int getDataLoaderCacheSize() {
        return ConstantUtils.MONTH_DATA_LOADER_CACHE_SIZE;
    }

    /**
     * A gesture starting below 1 goes through convertScale; otherwise the scale is clamped to 1 to
     * 2.5.
     */
    @Override
    public float onMultiPointer(float scale) {
        return mScaleBegin < 1f ? convertScale(scale) : Utils.clamp(scale, 1f, 2.5f);
    }

    /**
     * Month mode passes the scale through unchanged.
     */
    @Override
    protected float controlScale(float scale) {
        return scale;
    }

    @Override
    public int getActiveWindowSlide() {
        return ACTIVE_MONTH_WINDOW_SLIDE;
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private TimeBucketMonthAdapter(Builder builder) {
        super(builder);
    }

    /**
     *  Timebucket month adapter builder
     */
    public static class Builder extends TimeBucketMultiAdapter.Builder {
        public Builder() {
            withMode(TimeBucketPageViewMode.MONTH);
        }

        @Override
        public TimeBucketAdapter build() {
            return new TimeBucketMonthAdapter(this);
        }
    }

}
