package com.huawei.gallery.view.ui.fastscroller;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.huava.model.MutablePair;

/**
 * This is a normal fast scroller, supporting a normal slot where all items
 * have the same size.
 *
 */
public class NormalSlotBaseFastScroller extends BaseFastScroller {
    private static final String TAG = LogTags
            .getAppTag("NormalSlotBaseFastScroller");
    /**
     * One pair is reused and returned by every call. Callers must read it before the next call.
     * The early exits return the values from the last successful call, which are (0, 0) at first.
     */
    private final MutablePair<Integer, Integer> mPositionOffset = new MutablePair<Integer, Integer>(
            0, 0);

    /**
     * This count is added to every computed position so that leading header items are skipped.
     */
    private int mHeaderItemCount;

    /**
     * Creates a NormalSlotBaseFastScroller attached to the supplied
     * recyclerView.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param recyclerView View that this scroller should be attached to.
     * @param layoutManager If recyclerView's layoutManager can't be gotten,
     *            layoutManager will be use.
     * @param onFastScrollToListener callback to get notified.
     * @param topGap distance between scroller and top of screen.
     * @param bottomGap distance between scroller and bottom of screen.
     * @param headerItemCount The number that should be added to the scroller
     *            position.
     */
    public NormalSlotBaseFastScroller(Context context,
            RecyclerView recyclerView, GridLayoutManager layoutManager,
            FastScrollerInfoListener onFastScrollToListener, int topGap,
            int bottomGap, int headerItemCount) {
        super(context, recyclerView, layoutManager,
                onFastScrollToListener, topGap, bottomGap);
        mHeaderItemCount = headerItemCount;
    }

    @Override
    public MutablePair<Integer, Integer> getPositionOffset(Context context,
            int offset) {
        if (mProvider == null) {
            return mPositionOffset;
        }
        int slotCount = mProvider.getSlotCount();
        int slotGap = mProvider.getSlotGap(context);
        // The row pitch is the item height plus the gap between slots.
        int itemHeight = mProvider.getItemHeight() + slotGap;
        // This guard prevents division by zero when both the height and the gap are 0.
        if (itemHeight == 0) {
            return mPositionOffset;
        }
        // Example: item 100 + gap 6 = 106, offset 550, slotCount 4, headerItemCount 1. The row is
        // 550 / 106 = 5 and the remainder is 20, so the result is position 5*4+1 = 21 with offset
        // -20.
        int position = (offset / itemHeight);
        int itemfloatOffset = offset % itemHeight;
        int triggleOffset = -itemfloatOffset;
        mPositionOffset.setValues(position * slotCount + mHeaderItemCount,
                triggleOffset);
        GalleryLog.debug(TAG, "getPositionOffset position:"
                + mPositionOffset.getFirst() + " offset:"
                + mPositionOffset.getSecond());
        return mPositionOffset;
    }
}
