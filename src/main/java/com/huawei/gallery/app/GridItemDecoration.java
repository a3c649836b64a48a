/*
 * Spaces the cells of the similar-album grid. Each cell gets half the gap on its left and right,
 * so two neighbours end up one full gap apart. Every row except the first also gets a top gap.
 */
package com.huawei.gallery.app;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class GridItemDecoration extends RecyclerView.ItemDecoration {
    final PhotoShareSimilarAlbumHost host;
    final int itemMarginLeft;
    final int itemMarginTop;

    GridItemDecoration(PhotoShareSimilarAlbumHost host, int itemMarginLeft, int itemMarginTop) {
        this.host = host;
        this.itemMarginLeft = itemMarginLeft;
        this.itemMarginTop = itemMarginTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = itemMarginLeft;
            outRect.right = itemMarginLeft;
            // Positions below the span count form the first row. With 3 spans, positions 0 to 2
            // get a top of 0 and position 3 gets itemMarginTop. This reads host.mLayoutManager, so
            // the layout manager must exist before any layout pass.
            outRect.top = position < host.mLayoutManager.getSpanCount() ? 0 : itemMarginTop;
            outRect.bottom = 0;
        }
    }
}
