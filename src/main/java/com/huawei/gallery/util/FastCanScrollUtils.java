package com.huawei.gallery.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * FastCanScrollUtils , 判断快速滑动是否可以列表自动滚动
 */
public class FastCanScrollUtils {

    private FastCanScrollUtils() {
    }

    /**
     * Checks the status whether scrollable to top. With a LinearLayoutManager it is
     * scrollable when the first visible item position is neither 0 nor 1, when the
     * view of that item cannot be found, or when its top is above the top of the list.
     *
     * @param recyclerView which need scroll
     * @return True: scrollable to top; False: unscrollable to top.
     */
    public static boolean isAbsoluteFirstPosition(RecyclerView recyclerView) {
        // A null view, or a layout manager that is not a LinearLayoutManager, is reported as not
        // scrollable.
        if (recyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // Positions 0 and 1 both count as being at the top. The list is still scrollable if that
        // view is missing or its top lies above the list's top edge.
        if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == 1) {
            View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleView == null) {
                return true;
            }
            return firstVisibleView.getTop() < 0;
        }
        return true;
    }

    /**
     * Checks the status whether there is unseen bottom content. With a
     * LinearLayoutManager it exists when the last visible item is not the last
     * item of the adapter, when the view of that item cannot be found, or when
     * its bottom is outside the visible area.
     *
     * @param recyclerView which need scroll
     * @param adapter adapter of the list
     * @return True : Unseen bottom content exists; False : No hidden content.
     */
    public static boolean isAbsoluteLastPosition(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        if (recyclerView == null || adapter == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int itemCount = adapter.getItemCount();
        // With an empty adapter, both sides are -1 (NO_POSITION). No view is laid out, so the
        // result is true.
        if (lastVisibleItemPosition == itemCount - 1) {
            View lastVisibleView = linearLayoutManager.findViewByPosition(lastVisibleItemPosition);
            if (lastVisibleView == null) {
                return true;
            }
            // The last item is only partly visible when its bottom extends past the list height.
            return lastVisibleView.getBottom() > recyclerView.getHeight();
        }

        return true;
    }
}
