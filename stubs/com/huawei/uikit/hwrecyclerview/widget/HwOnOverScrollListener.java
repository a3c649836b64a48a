/*
 * Stand-in for the UI kit's HwOnOverScrollListener (com.huawei.uikit.hwrecyclerview.widget):
 * told when an HwRecyclerView is pulled past its top.
 */

package com.huawei.uikit.hwrecyclerview.widget;

/**
 * Over-scroll of an HwRecyclerView: start, each move with the distance pulled, end.
 */
public interface HwOnOverScrollListener {
    void onOverScrollStart();

    void onOverScrolled(float offset);

    void onOverScrollEnd();
}
