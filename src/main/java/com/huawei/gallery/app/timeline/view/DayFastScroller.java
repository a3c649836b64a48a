/*
 * Fast scroller for the day timeline view. It maps a scroll offset to a position and an in-item
 * offset through the day-mode mapping in TimelineUtils, which also receives the irregular layout
 * helper held here until the scroller is destroyed.
 */
package com.huawei.gallery.app.timeline.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.huava.model.MutablePair;

public class DayFastScroller extends TimelineFastScroller {
    /**
     * Layout helper handed to the day-mode mapping on each call. It is set to null in onDestroy,
     * so offsets are only computed with it before destruction.
     */
    private IrregularLayoutHelper mLayoutHelper;

    public DayFastScroller(Context context, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
            FastScrollerInfoListener listener, int trackWidth, int trackMarginEnd,
            IrregularLayoutHelper layoutHelper) {
        super(context, recyclerView, layoutManager, listener, trackWidth, trackMarginEnd);
        mLayoutHelper = layoutHelper;
    }

    @Override
    public MutablePair<Integer, Integer> getPositionOffset(Context context, int currentOffset) {
        int[] offset = TimelineUtils.getPositionByOffsetInDayMode(mContext, mAdapterInfo, currentOffset, mLayoutHelper,
                mProvider);
        // Overwrites and returns the inherited shared pair rather than allocating a new one per
        // call.
        mPositionOffset.setValues(offset[0], offset[1]);
        return mPositionOffset;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base cleanup so the destroyed scroller no longer holds the layout
        // helper.
        mLayoutHelper = null;
    }
}
