/*
 * Fast scroller for the month and year timeline views. It turns a scroll offset into an adapter
 * position and an offset inside that item, using the month/year mapping in TimelineUtils, and
 * returns the result in one shared pair.
 */
package com.huawei.gallery.app.timeline.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.huava.model.MutablePair;

public class DateClusterFastScroller extends TimelineFastScroller {
    public DateClusterFastScroller(Context context, RecyclerView recyclerView,
            RecyclerView.LayoutManager layoutManager, FastScrollerInfoListener listener, int trackWidth,
            int trackMarginEnd) {
        super(context, recyclerView, layoutManager, listener, trackWidth, trackMarginEnd);
    }

    @Override
    public MutablePair<Integer, Integer> getPositionOffset(Context context, int currentOffset) {
        // The returned array is read as position at index 0 and in-item offset at index 1. The
        // context argument is unused, and the inherited mContext is passed instead.
        int[] offset =
                TimelineUtils.getPositionByOffsetInMonthOrYearMode(mContext, mAdapterInfo, currentOffset, mProvider);
        // The same mPositionOffset instance is overwritten and returned on every call, so callers
        // should read its values before calling again.
        mPositionOffset.setValues(offset[0], offset[1]);
        return mPositionOffset;
    }
}
