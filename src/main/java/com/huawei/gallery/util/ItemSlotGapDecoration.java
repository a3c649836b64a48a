package com.huawei.gallery.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.view.config.SlotSpec;

import java.util.function.IntSupplier;

/**
 * Gaps of a thumbnail grid: the slot gap of the spec between columns and rows, and, when a footer
 * height is given, room under the last row for a footer drawn over the grid.
 */
public class ItemSlotGapDecoration extends RecyclerView.ItemDecoration {
    private final Activity mActivity;
    private final RecyclerView.Adapter<?> mAdapter;
    private final SlotSpec mSlotSpec;
    private final IntSupplier mFooterHeight;
    private int mSpanCount;
    private int mGap;

    public ItemSlotGapDecoration(Activity activity, RecyclerView.Adapter<?> adapter, SlotSpec slotSpec) {
        this(activity, adapter, slotSpec, () -> 0);
    }

    public ItemSlotGapDecoration(Activity activity, RecyclerView.Adapter<?> adapter, SlotSpec slotSpec,
            IntSupplier footerHeight) {
        mActivity = activity;
        mAdapter = adapter;
        mSlotSpec = slotSpec;
        mFooterHeight = footerHeight;
        onConfigurationChanged();
    }

    /**
     * Reads the column count and the gap again, e.g. after a rotation.
     */
    public void onConfigurationChanged() {
        mSpanCount = Math.max(1, mSlotSpec.getSlotCount(mActivity));
        mGap = mSlotSpec.getSlotGap();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mSpanCount;
        // Each cell gives up the same share of the gaps, so all columns stay the same width.
        outRect.left = column * mGap / mSpanCount;
        outRect.right = mGap - (column + 1) * mGap / mSpanCount;
        outRect.top = position < mSpanCount ? 0 : mGap;
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        int lastRowStart = count - 1 - (count - 1) % mSpanCount;
        outRect.bottom = count > 0 && position >= lastRowStart ? mFooterHeight.getAsInt() : 0;
    }
}
