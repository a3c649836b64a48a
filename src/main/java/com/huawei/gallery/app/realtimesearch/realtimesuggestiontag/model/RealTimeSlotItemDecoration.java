/*
 * Spreads the free width between grid columns so each slot column gets its own left and right
 * offset, with half the slot gap above and below. updatePadding reads the span count from the
 * adapter and precomputes one Rect per column from the screen width and the configured slot gap.
 * getItemOffsets then copies that column's values for slot items. onConfigurationChanged must be
 * called when width or span count change so the table is rebuilt.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.RealTimeGroupTagSlotAdapter;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.view.config.Config;

/**
 * Item decoration that spreads the slot gaps over the span columns.
 */
public class RealTimeSlotItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    /**
     * One Rect per column; only left and right are copied into item offsets.
     */
    private Rect[] mPadding;

    private int mSpanCount;

    private int mSlotGap;

    private RealTimeGroupTagSlotAdapter mAdapter;

    public RealTimeSlotItemDecoration(Context context, RealTimeGroupTagSlotAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        updatePadding();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Non-slot items, and slot items whose span index is beyond the table, keep outRect
        // unchanged.
        int position = parent.getChildAdapterPosition(view);
        int spanIndex = mAdapter.getSpanIndex(position);
        if (mAdapter.isSlotType(position) && spanIndex < mPadding.length) {
            outRect.left = mPadding[spanIndex].left;
            outRect.right = mPadding[spanIndex].right;
            outRect.top = mSlotGap / 2;
            outRect.bottom = mSlotGap / 2;
        }
    }

    public void onConfigurationChanged() {
        updatePadding();
    }

    private void updatePadding() {
        if (mAdapter != null) {
            mSpanCount = mAdapter.getSpanCount();
        }
        // Without a positive span count the previous table and gap stay as they were.
        if (mSpanCount <= 0) {
            return;
        }
        mPadding = new Rect[mSpanCount];
        for (int i = 0; i < mPadding.length; i++) {
            mPadding[i] = new Rect(0, 0, 0, 0);
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels - ProductFeature.getDoubleSideWidth();
        // Example: width 1000, 4 columns, gap 16 give aspectRatioWidth 250 and itemWidth (1000 -
        // 48) / 4 = 238, so gap is 12. Leftover width is 48, itemGap is 16 and remainder is 0.
        // Column 0 gets right 12, columns 1 and 2 get left 4 and right 12, and column 3 gets left
        // 12, so every column gives up 12 pixels.
        int aspectRatioWidth = width / mSpanCount;
        mSlotGap = Config.CommonAlbumFragment.get(mContext).getSlotViewSpec().getSlotGap();
        int itemWidth = (width - (mSpanCount - 1) * mSlotGap) / mSpanCount;
        // outer padding of the first and last column
        int gap = aspectRatioWidth - itemWidth;
        width = width - itemWidth * mSpanCount;
        int itemGap = width / (mSpanCount - 1);
        // leftover pixels, handed out one by one to the middle columns
        int remainder = width % (mSpanCount - 1);
        int lastRight = 0;
        for (int i = 0; i < mPadding.length; i++) {
            if (i == 0) {
                mPadding[i].right = gap;
                mPadding[i].bottom = 0;
                mPadding[i].left = 0;
                mPadding[i].top = 0;
                lastRight = mPadding[i].right;
            } else if (i == mPadding.length - 1) {
                mPadding[i].left = gap;
                mPadding[i].top = 0;
                mPadding[i].right = 0;
                mPadding[i].bottom = 0;
            } else {
                mPadding[i].top = 0;
                mPadding[i].bottom = 0;
                // The left offset tops the previous column's right up to itemGap, plus one pixel
                // while remainder is still positive.
                mPadding[i].left = (itemGap - lastRight) + (remainder == 0 ? 0 : 1);
                mPadding[i].right = itemGap - mPadding[i].left;
                lastRight = mPadding[i].right;
                remainder--;
            }
        }
    }
}
