/*
 * Stand-in for the UI kit's HwLinearLayoutManager (com.huawei.uikit.hwrecyclerview.widget): the
 * androidx LinearLayoutManager.
 */

package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the items of a list out in one row or column.
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    public HwLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
