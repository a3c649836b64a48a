package com.huawei.gallery.view.ui.fastscroller;

/**
 * Check if one direction could scroll.
 *
 */
public interface FastCanScrollLookUp {
    /**
     * Whether the direction show scroll.
     *
     * @param direction Scroll direction
     * @return Whether can scroll.
     */
    boolean canScrollVertically(int direction);
}
