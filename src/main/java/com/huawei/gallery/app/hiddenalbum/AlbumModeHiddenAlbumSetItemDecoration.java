/*
 * Gives each grid cell offsets so the gaps between columns and rows stay even. The fragment must
 * call updateOffsets before layout; until then the span count is 0 and every cell gets zero
 * offsets.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class AlbumModeHiddenAlbumSetItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = LogTags.getAppTag("AlbumModeHiddenAlbumSetItemDecoration");
    private int mItemGap;
    private int mSpanCount;

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childPosition = parent.getChildAdapterPosition(view);
        if (this.mSpanCount == 0) {
            outRect.set(0, 0, 0, 0);
            GalleryLog.error(TAG, "mSpanCount = 0");
            return;
        }
        // Split the gap between neighbouring columns so every column gets the same width
        int targetPosition = childPosition % this.mSpanCount;
        // With spanCount 3 and gap 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30,
        // so every outer edge and inner gap is 30 and each column loses 40 px. When the gap is not
        // divisible by the span count, ceil makes the losses differ by up to one pixel.
        outRect.left = this.mItemGap - ((int) Math.ceil(((double) targetPosition * this.mItemGap) / ((double) this.mSpanCount)));
        outRect.right = (int) Math.ceil(((double) (targetPosition + 1) * this.mItemGap) / ((double) this.mSpanCount));
        // Each row gets the full gap above it and nothing below.
        outRect.top = this.mItemGap;
        outRect.bottom = 0;
    }

    public void updateOffsets(int spanCount, int itemGap) {
        this.mSpanCount = spanCount;
        this.mItemGap = itemGap;
    }
}
