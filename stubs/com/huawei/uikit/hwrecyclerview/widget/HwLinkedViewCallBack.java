/*
 * Stand-in for the UI kit's HwLinkedViewCallBack (com.huawei.uikit.hwrecyclerview.widget): the
 * view (an app bar) that scrolls together with an HwRecyclerView.
 */

package com.huawei.uikit.hwrecyclerview.widget;

/**
 * State and visible height of the view linked to a list.
 */
public interface HwLinkedViewCallBack {
    int linkedViewState();

    int linkedViewHeight();
}
