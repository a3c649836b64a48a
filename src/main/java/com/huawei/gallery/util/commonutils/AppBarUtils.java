/*
 * Lets the gallery action bar follow a scrolling list's over-scroll. For an HwRecyclerView it
 * reports the bar's expanded state and visible height to the view, and forwards each over-scroll
 * offset to the bar, sending 0 when it ends. For a ListView the offset comes from the vertical
 * scroll position instead.
 */
package com.huawei.gallery.util.commonutils;

import android.widget.ListView;

import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.uikit.hwrecyclerview.widget.HwLinkedViewCallBack;
import com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class AppBarUtils {

    private AppBarUtils() {
    }

    /**
     * A null view or bar makes this a no-op, and no listener is registered.
     */
    public static void attachReactiveEffect(HwRecyclerView recyclerView, GalleryActionBar gmActionBar) {
        if (recyclerView == null || gmActionBar == null) {
            return;
        }
        recyclerView.setLinkedViewCallBack(new HwLinkedViewCallBack() {
            @Override
            public int linkedViewState() {
                return gmActionBar.getExpandedStatus();
            }

            @Override
            public int linkedViewHeight() {
                return gmActionBar.getCurrentVisibleHeight();
            }
        });

        recyclerView.addOverScrollListener(new HwOnOverScrollListener() {
            @Override
            public void onOverScrollStart() {
            }

            @Override
            public void onOverScrolled(float offset) {
                // The cast truncates the float offset toward zero, so 2.7 is sent as 2.
                gmActionBar.notifyContentOverScroll((int) offset);
            }

            @Override
            public void onOverScrollEnd() {
                gmActionBar.notifyContentOverScroll(0);
            }
        });
    }

    public static void attachReactiveEffect(ListView listView, GalleryActionBar gmActionBar) {
        if (listView == null || gmActionBar == null) {
            return;
        }
        listView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Leaving the top, say scrollY going from 0 to 12, resets the bar to 0. While scrollY
            // is 0 or negative its magnitude is sent, so -30 gives 30.
            if (oldScrollY <= 0 && scrollY > 0) {
                gmActionBar.notifyContentOverScroll(0);
            }

            if (scrollY <= 0) {
                gmActionBar.notifyContentOverScroll(Math.abs(scrollY));
            }
        });
    }
}
