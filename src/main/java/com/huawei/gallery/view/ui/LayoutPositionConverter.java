/*
 * Maps an item's data position to its position in the layout.
 */
package com.huawei.gallery.view.ui;

public interface LayoutPositionConverter {
    int convertDataPositionToLayoutPosition(int dataPosition);
}
