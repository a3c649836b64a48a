/*
 * Stand-in for the UI kit's HwScrollbarHelper (com.huawei.uikit.hwscrollbarview.widget): ties an
 * HwScrollbarView to the list, recycler or scroll view whose content it shows.
 */

package com.huawei.uikit.hwscrollbarview.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Keeps a scroll bar in step with the scrolling of a view.
 */
public class HwScrollbarHelper {
    public static void bindRecyclerView(RecyclerView view, HwScrollbarView scrollbar) {
        if (view == null || scrollbar == null) {
            return;
        }
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollbar.onScrollChanged(recyclerView.computeVerticalScrollOffset(),
                        recyclerView.computeVerticalScrollExtent(), recyclerView.computeVerticalScrollRange());
            }
        });
    }

    public static void bindListView(AbsListView view, HwScrollbarView scrollbar) {
        if (view == null || scrollbar == null) {
            return;
        }
        view.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            AbsListView list = (AbsListView) v;
            int count = list.getCount();
            int visible = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
            scrollbar.onScrollChanged(list.getFirstVisiblePosition(), visible, count);
        });
    }

    public static void bindScrollView(ScrollView view, HwScrollbarView scrollbar) {
        if (view == null || scrollbar == null) {
            return;
        }
        view.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View child = ((ScrollView) v).getChildAt(0);
            int range = child == null ? 0 : child.getHeight();
            scrollbar.onScrollChanged(scrollY, v.getHeight(), range);
        });
    }
}
