package com.huawei.himovie.fastpreviewframe.impl.localframe;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * supports smooth scroll with an adjusted speed and slows down finger scrolling
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    private int mScrollState; // current scroll state, dragging means finger scroll

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Replaces the default scroller so that calculateSpeedPerPixel below sets the speed.
        PositionSmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * scales down the horizontal scroll distance while the user is dragging
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (RecyclerView.SCROLL_STATE_DRAGGING == mScrollState) {
            // Deltas of ±1 pass through unscaled, so very slow drags still move. Adding 0.5 then
            // casting rounds positives and truncates negatives toward zero: 10 gives 6, -10 gives
            // -5.
            if (dx > 1 || dx < -1) {
                dx = (int) (dx * 0.6f + 0.5f);
            }
        }
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // record scroll state, which is needed for scrollHorizontallyBy method
        mScrollState = state;
        super.onScrollStateChanged(state);
    }

    static class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) {
            super(context);
        }

        /**
         * smooth scroll speed
         *
         * @param dm display metrics used to decide actual scale of view
         * @return the number of milliseconds to scroll one pixel
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics dm) {
            // the smaller this number, the faster the smooth scroll
            float millisecondPerInch = 100;
            // The result is milliseconds per pixel. For example, 100 / 480 dpi is about 0.21 ms
            // per pixel, independent of screen density per inch.
            return millisecondPerInch / dm.densityDpi;
        }
    }
}
