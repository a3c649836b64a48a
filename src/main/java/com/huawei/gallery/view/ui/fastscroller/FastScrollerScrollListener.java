/*
 * Forwards RecyclerView scroll events to a BaseFastScroller. On each scroll it records whether the
 * list sits at its top or bottom, refreshes the thumb position and passes the delta on; on each
 * scroll-state change it reports either scrolling or the end of scrolling.
 */
package com.huawei.gallery.view.ui.fastscroller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.TraceControllerUtils;

class FastScrollerScrollListener extends RecyclerView.OnScrollListener {
    final BaseFastScroller scroller;

    FastScrollerScrollListener(BaseFastScroller baseFastScroller) {
        scroller = baseFastScroller;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Skipped while hidden, as in onDrawOver.
        if (scroller.mRecyclerView.getVisibility() == View.INVISIBLE
                || scroller.mRecyclerView.getVisibility() == View.GONE) {
            return;
        }
        // scroll position: 0 in range, 1 reach top, 2 reach bottom
        if (!recyclerView.canScrollVertically(-1)) {
            scroller.mScrollBarProbPos = 1;
        }
        // A list that cannot scroll either way ends as 2, because the bottom check runs last.
        if (!recyclerView.canScrollVertically(1)) {
            scroller.mScrollBarProbPos = 2;
        }
        // Moving away from a recorded edge clears the flag to 0 after both edge checks.
        if ((dy < 0 && scroller.mScrollBarProbPos == 2) || (dy > 0
                && scroller.mScrollBarProbPos == 1)) {
            scroller.mScrollBarProbPos = 0;
        }
        TraceControllerUtils.beginSection("BaseFastScroller.scrolled");
        scroller.updateScrollPosition();
        scroller.onScroll(dx, dy);
        TraceControllerUtils.endSection();
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        TraceControllerUtils.beginSection("BaseFastScroller.onScrollStateChanged " + newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scroller.onScrollEnd();
        } else {
            scroller.onScrolling();
        }
        TraceControllerUtils.endSection();
    }
}
