/*
 * Computes left and right padding for each column of a grid so that slot gaps are shared between
 * neighbouring columns. It runs at construction and again on configuration change; on HomeVision
 * products the parent's TV padding is used instead.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.graphics.Rect;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.util.ProductShape;

public class PeopleDetailAlbumItemDecoration extends TimeBucketHeaderDecoration {
    private static final String TAG = LogTags
            .getAppTag("PeopleDetailAlbumItemDecoration");

    public PeopleDetailAlbumItemDecoration(Activity activity,
                                           CommonTimeBucketDataAdapter dataAdapter, boolean rightToLeft,
                                           SlotSpec specs) {
        super(activity, dataAdapter, rightToLeft, specs);
        updatePadding();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        updatePadding();
    }

    private void updatePadding() {
        if (ProductShape.isHomeVision()) {
            super.updateTvPadding();
            return;
        }

        // When the slot count is 0 or less, the previous padding array is kept unchanged.
        mSpanCount = mSlotSpec.getSlotCount(mContext);
        if (mSpanCount <= 0) {
            GalleryLog.debug(TAG, "mSpanCount <= 0, return");
            return;
        }

        setPadding();
        mSlotGap = mSlotSpec.getSlotGap();
        // With 3 columns and a gap of 10, the left and right padding are 0 and 7, then 4 and 4,
        // then 7 and 0, so neighbouring columns are separated by 11: rounding up can add a pixel.
        for (int i = 0; i < mPadding.length; i++) {
            mPadding[i].left = (int) Math.ceil((double) i * mSlotGap / mSpanCount);
            mPadding[i].right = (int) Math.ceil((double) (mSpanCount - i - 1) * mSlotGap
                    / mSpanCount);
        }
    }

    private void setPadding() {
        // A new array sized to the current column count replaces the old one, so a change in
        // column count never reuses stale rectangles.
        mPadding = new Rect[mSpanCount];
        for (int i = 0; i < mPadding.length; i++) {
            mPadding[i] = new Rect(0, 0, 0, 0);
        }
    }

}
