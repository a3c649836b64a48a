/*
 * Makes an album grid cell announce itself to accessibility services as a checkable item whose
 * checked state is the selection flag captured at construction. The flag never changes afterwards,
 * so a cell whose selection changes needs a new delegate to report it.
 */
package com.huawei.gallery.view.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class GridAlbumDataAdapterCommonViewHolderAccessibilityDelegate extends View.AccessibilityDelegate {
    GridAlbumDataAdapterCommonViewHolderAccessibilityDelegate(GridAlbumDataAdapter.CommonViewHolder holder,
            boolean isSelected) {
        this.holder = holder;
        this.isSelected = isSelected;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (info == null) {
            return;
        }
        info.setCheckable(true);
        info.setChecked(isSelected);
    }

    private final GridAlbumDataAdapter.CommonViewHolder holder;

    private final boolean isSelected;
}
