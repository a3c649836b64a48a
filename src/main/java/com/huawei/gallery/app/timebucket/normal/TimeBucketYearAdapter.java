/*
 * Year-mode version of the multi-column time adapter. Its Builder presets YEAR mode, headers never
 * show an address, and it supplies year values for cache size and the active window slide. During
 * a pinch, getViewScale turns the gesture value into a 0 to 1 progress. controlScale clamps raw
 * values to 1.0 to 2.5. notifyRefresh posts a delayed full refresh that runs only if the adapter
 * is still in year mode and idle. removeContact drops listeners, helpers and the layout manager on
 * teardown.
 */
package com.huawei.gallery.app.timebucket.normal;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;

import java.util.List;

public class TimeBucketYearAdapter extends TimeBucketMultiAdapter {
    private static final String TAG = LogTags.getAppTag(TimeBucketYearAdapter.class.getSimpleName());

    private static final int ACTIVE_YEAR_WINDOW_SLIDE = 768;

    private TimeBucketYearAdapter(Builder builder) {
        super(builder);
    }

    @Override
    void bindAddressData(TimeBucketTitleViewHolder viewHolder, int groupId, int position) {
        // Passing null hides the address label and its pin for every year header.
        viewHolder.bindAddressData(null);
    }

    @Override
    public float getViewScale(float value) {
        // For the first 200 ms after mBeginTime, it stores value as mLastScale and returns a
        // linear ramp, e.g. 100 ms gives 0.15. After that, the value is offset so mLastScale maps
        // to 1.45, clamped to 1.0 to 2.5, and rescaled to 0 to 1. With mLastScale 1.2 and value
        // 1.5: 1.75, giving 0.5. Right after the ramp the curve starts at 0.3, where the ramp
        // ended.
        float dtTime = (float) (System.currentTimeMillis() - mBeginTime);
        if (dtTime <= 200.0f) {
            mLastScale = value;
            return 0.3f * (dtTime / 200.0f);
        }
        float control = Utils.clamp(value - (mLastScale - 1.45f), 1.0f, 2.5f);
        return (control - 1.0f) * 0.6666667f;
    }

    @Override
    protected float controlScale(float value) {
        return Utils.clamp(value, 1.0f, 2.5f);
    }

    @Override
    public int getDataLoaderCacheSize() {
        return ConstantUtils.YEAR_DATA_LOADER_CACHE_SIZE;
    }

    /**
     * Clears references after the parent's teardown; processSizeChanged then becomes a no-op
     * because the layout manager is gone.
     */
    @Override
    public void removeContact() {
        super.removeContact();
        mTimeAxisLabel = null;
        mContentListener = null;
        setOnSelectStateListener(null);
        stopAutoLoader();
        clear();
        destroyLayoutHelper();
        destroyLayoutManager();
        mSelectionManager = null;
        mItemSizeHelper = null;
        setTimeBucketOnItemTouchListener(null);
    }

    @Override
    protected void processSizeChanged(List<AbsGroupData> groupDataList) {
        // Skips size handling once the layout manager is gone, e.g. after removeContact.
        if (mLayoutManager == null) {
            return;
        }
        super.processSizeChanged(groupDataList);
    }

    public void notifyRefresh() {
        if (mHandler == null) {
            return;
        }
        // Mode and readiness are checked when the 400 ms delay ends, not when posted. A scroll,
        // fling, fast scroll or mode switch in progress then drops the refresh, with no retry.
        mHandler.postDelayed(() -> {
            GalleryLog.debug(TAG, "mCurrentMode = " + mCurrentMode + " isReadyStatus = " + isReadyStatus());
            if (mCurrentMode != TimeBucketPageViewMode.YEAR || !isReadyStatus()) {
                return;
            }
            notifyDataSetChanged();
        }, 400L);
    }

    public boolean isReadyStatus() {
        return !mIsScrollOrFling && !mIsFastScroll && !mIsModeSwitch;
    }

    @Override
    public int getActiveWindowSlide() {
        return ACTIVE_YEAR_WINDOW_SLIDE;
    }

    @Override
    public float onMultiPointer(float value) {
        // Returns the pointer value unchanged.
        return value;
    }

    public static class Builder extends TimeBucketMultiAdapter.Builder {

        public Builder() {
            // Every builder starts in YEAR mode before any other settings are applied.
            withMode(TimeBucketPageViewMode.YEAR);
        }

        @Override
        public TimeBucketAdapter build() {
            return new TimeBucketYearAdapter(this);
        }
    }
}
